/*
 * Builds and drives a tap-through intro screen: getView inflates the layout, wires the press image
 * and sizes images from the display, then each tap on ivPress advances one stage. The stages are
 * chained through mHandler, where each message shows or hides a view, may play a sound, and posts
 * the next message with a delay, so the sequence runs on the handler's thread without blocking it.
 * The third stage ends by calling nextPage on the owning activity. The views, the screen size and
 * the activity are fields shared by the click listener, the handler and runAnim.
 */
package com.midaren.ui.fragment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.baidu.navisdk.R;
import com.midaren.ui.ActivityWelcomeAmin;
import com.midaren.util.ImgUtils;
import com.midaren.util.UIUtil;

/**
 * Not a Fragment subclass; it only returns a view for the activity to place. It must be created on
 * a thread that has a Looper, because mHandler is built with the no-argument Handler constructor
 * when the instance is constructed.
 */
public class WelcomePage  {

    //按时间顺序派发消息
    //动画
    private final int ANIM = 10;
    //关门
    private final int DOOR_COLSE = 11;
    //亮灯
    private final int LIGHT = 12;
    //执行动画
    private final int RUN = 13;
    //灯灭
    private final int LIGHT_CLOSE = 100;
    //开门
    private final int DOOR_OPEN = 110;
    //关门
    private final int DOOR_COLSED = 120;

    /**
     * Last message, posted 700 ms after the fourth light toggle, which hands control back to the
     * activity. The literal 50 used in the handler and the click listener is a separate code that
     * must not collide with these values.
     */
    private final int END = 130;

    //每个界面的布局view
    private View mRootView;
    private View LayoutBg;

    /**
     * Three layered backgrounds, hidden until runAnim makes them visible and slides them in;
     * runAnim casts bg3 to ImageView, so its view in the layout must be an ImageView.
     */
    private View bg2;
    private View bg3;
    private View bg4;

    private ImageView ivAnim; //动画的背景
    private ImageView ivLight; //灯
    private ImageView ivDoor; //门
    private ImageView ivCar; //动画中间的小车标
    private ImageView ivPress; //点击图标
    //界面高宽
    private int height;
    /**
     * Filled from the display metrics in initPage and 0 until then, which would make every slide
     * distance and image size built from them zero.
     */
    private int width;
    /**
     * 播放音乐对象
     */
    private MediaPlayer media;

    //与本界面关联的activity
    private ActivityWelcomeAmin mAminActivity;


    /*
     * 按顺序执行每个动画
     */
    private Handler mHandler = new Handler(){
        // Counts light toggles in the DOOR_COLSED loop; DOOR_OPEN resets it to 0 so each loop
        // starts from the first toggle.
        int count = 0;
        @Override
        public void handleMessage( Message msg ) {
            // The second click starts ANIM → DOOR_COLSE → LIGHT → RUN, and the third starts
            // LIGHT_CLOSE → DOOR_OPEN → DOOR_COLSED (repeated) → END; each case posts the next
            // code with its own delay.
            switch (msg.what){
                case ANIM:
                    //隐藏logo的动画，显示车门
                    ivAnim.setVisibility( View.GONE );
                    ivDoor.setVisibility( View.VISIBLE );
                    mHandler.sendEmptyMessageDelayed( DOOR_COLSE, 300 );
                    break;
                case DOOR_COLSE:
                    //隐藏车门,亮灯
                    ivDoor.setVisibility( View.INVISIBLE );
                    mHandler.sendEmptyMessageDelayed( LIGHT, 300 );
                    playSound(R.color.bnav_newer_guide_dialog);
                    break;
                case LIGHT:
                    //执行动画
                    ivLight.setVisibility( View.VISIBLE );
                    mHandler.sendEmptyMessageDelayed( RUN, 300 );
                    break;
                case RUN:
                    runAnim();
                    break;
                case LIGHT_CLOSE :
                    //灯亮等灭
                    ivLight.setVisibility( View.INVISIBLE );
                    //开门
                    mHandler.sendEmptyMessageDelayed( DOOR_OPEN, 300 );
                    break;
                case DOOR_OPEN :
                    //车门显示
                    ivDoor.setVisibility( View.VISIBLE );
                    //计数标志
                    count = 0;
                    //车门关闭
                    mHandler.sendEmptyMessageDelayed( DOOR_COLSED, 500 );
                    break;
                case DOOR_COLSED:
                    // First pass only: play the closing sound, hide the door, and start a second
                    // player on the same resource in its own thread; that player is a local and is
                    // not kept in media.
                    if(count == 0) {
                        //关门声音
                        playSound(R.color.nsdk_color_common_black);
                        ivDoor.setVisibility( View.INVISIBLE );
                        //开线程，播放下车的声音
                        new Thread(){
                            @Override
                            public void run() {
                                MediaPlayer mediaPlayer = MediaPlayer.create( mAminActivity, R.color.nsdk_color_common_black);
                                mediaPlayer.start();
                            }
                        }.start();
                    }
                    // Counts 0 and 2 show the light and 1 and 3 hide it, 300 ms apart; at count 4
                    // END follows 700 ms later, so END arrives 4 × 300 + 700 = 1900 ms after the
                    // first DOOR_COLSED.
                    if(count < 4) {
                        //2次关灯和亮灯
                        if( count % 2 == 0) {
                            ivLight.setVisibility( View.VISIBLE );
                        }else {
                            ivLight.setVisibility( View.INVISIBLE );
                        }
                        count++;
                        mHandler.sendEmptyMessageDelayed( DOOR_COLSED, 300 );
                    }else {
                        mHandler.sendEmptyMessageDelayed( END, 700 );
                    }
                    break;
                case END:
                    mAminActivity.nextPage();

                    break;
                // Posted 1300 ms after the first click to hide the logo animation; msg.obj carries
                // the AnimationDrawable but is not read here.
                case 50:
                    ivAnim.setVisibility( View.INVISIBLE );
                    break;
            }

        }
    };



    /**
     * intiView must run before registerListener and initPage because both use the views it finds,
     * and initPage must fill width and height before any click can reach runAnim or getAnim.
     */
    public View getView(ActivityWelcomeAmin activity){
        mAminActivity = activity;
        intiView( mAminActivity.getLayoutInflater(),null,null);
        registerListener();
        initPage();
        return mRootView;
    }

    /**
     * Reached from the RUN message. Shows the three backgrounds, plays the departure sound, then
     * starts three slides: bg2 over 1 s and bg3 over 2 s through getAnim, and bg4 over 3 s from
     * two screen heights above down to the value UIUtil.px2dip gives for 15; when bg4's slide
     * ends, iv_logo_title_ is shown.
     */
    private void runAnim(){
        bg2.setVisibility( View.VISIBLE );
        bg3.setVisibility( View.VISIBLE );
        bg4.setVisibility( View.VISIBLE );

        //播放出发音乐
        playSound( R.color.nsdk_color_od_home_card_text );

        mRootView.setBackgroundResource( R.drawable.nsdk_drawable_rg_hud_turn_branch_left_straight );
        bg2.startAnimation( getAnim( 1 ) );
        ((ImageView)bg3).setImageBitmap( ImgUtils.imgZoom( mAminActivity, R.drawable.nsdk_drawable_rg_ic_search_space_horizontal,width,height ) );
        bg3.startAnimation( getAnim( 2 ) );
        TranslateAnimation anim = new TranslateAnimation( 0, 0, height * -2, UIUtil.px2dip( mAminActivity, 15f ) );
        anim.setDuration( 3000 );
        anim.setFillAfter( true );
        bg4.startAnimation( anim );
        anim.setAnimationListener( new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.v("yidianzc", "iv_logo_title_");
                mRootView.findViewById( com.zennorel.ZennoRel.R.id.iv_logo_title_ ).setVisibility( View.VISIBLE );
            }
        } );

    }

    /**
     * Vertical slide whose length and duration grow with i: it starts (i - 1) screen heights above
     * and ends one height below, over i seconds, and setFillAfter keeps the view at the end. With
     * height 1920, i = 1 moves 0 → 1920 in 1000 ms and i = 2 moves -1920 → 1920 in 2000 ms.
     */
    private TranslateAnimation getAnim(int i) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, -(i - 1) * height, height);
        anim.setDuration(i * 1000);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * Each click runs the case for the current mode and then increments it, so the first three
     * clicks run logo, exit and lights-out in turn; from the fourth click on, mode matches no case
     * and clicks do nothing.
     */
    protected void registerListener() {
        ivPress.setOnClickListener(new View.OnClickListener() {

            int mode = 0;
            @Override
            public void onClick(View v) {
                switch (mode){
                    case 0: //logo动画
                        ivAnim.setImageBitmap(BitmapFactory.decodeResource(mAminActivity.getResources(), com.zennorel.ZennoRel.R.drawable.one));
                        ivAnim.setImageResource( R.drawable.nsdk_drawable_rg_ic_scale_indicator_night );
                        // The cast holds only if the resource given to setImageResource is an
                        // animation-list drawable; otherwise it throws ClassCastException.
                        AnimationDrawable anim = (AnimationDrawable) ivAnim.getDrawable();
                        anim.start(); //播放动画
                        ivPress.setImageBitmap( ImgUtils.imgZoom(mAminActivity, R.drawable.nsdk_drawable_rg_ic_navi_white,0.35f) );
                        //播放音乐
                        playSound( R.color.nsdk_color_od_bg_progressbar_blue );
                        Message msg = Message.obtain();
                        msg.obj = anim;
                        msg.what = 50;
                        mHandler.sendMessageDelayed( msg, 1300 );
                        break;
                    case 1: // 下车
                        ivPress.setImageBitmap( ImgUtils.imgZoom(mAminActivity, R.drawable.nsdk_drawable_rg_ic_more_night,0.35f) );
                        ivAnim.setVisibility( View.GONE );
                        // ANIM is posted with no delay, so the door chain starts on a later
                        // handler turn instead of inside this click.
                        mHandler.sendEmptyMessageDelayed( ANIM, 0 );
                        break;
                    case 2: //关灯
                        mHandler.sendEmptyMessageDelayed( LIGHT_CLOSE, 300 );
                        break;

                }
                mode++;
            }
        });
    }


    /**
     * 播放音频
     */
    public void playSound( int soundID ) {
        // Each call creates a new player and replaces media, so media refers only to the latest
        // sound; start runs on a fresh thread.
        media = MediaPlayer.create( mAminActivity, soundID );
        new Thread(){
            @Override
            public void run() {
                media.start();
            }
        }.start();
    }

    /**
     * getView passes null for container and savedInstanceState. An id missing from the layout
     * leaves its field null, and later calls on that field fail.
     */
    protected void intiView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(com.zennorel.ZennoRel.R.layout.fragment_welcome_admin_page3, null);
        //动画中间的车标
        ivCar = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_car);
        //动画中的灯
        ivLight = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_car_light_);
        //点击按钮
        ivPress = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_press_);
        //动画logo
        ivAnim = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.ivAnim);
        //动画车门
        ivDoor = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_door_);

        bg2 = mRootView.findViewById( com.zennorel.ZennoRel.R.id.iv_bg2 );
        bg3 = mRootView.findViewById( com.zennorel.ZennoRel.R.id.iv_bg3 );
        bg4 = mRootView.findViewById( com.zennorel.ZennoRel.R.id.iv_bg4 );
    }

    /**
     * Sets the first press icon, hides the door and reads the display size, then scales the door,
     * light and car images from it. With 1080 × 1920 the door gets 90 × 160, the light 270 × 274
     * and the car 240 × 426, the last from (int) truncation of 1080 / 4.5 and 1920 / 4.5.
     */
    protected void initPage() {
        ivPress.setImageBitmap( ImgUtils.imgZoom(mAminActivity, R.drawable.nsdk_drawable_rg_ic_north2d_night,0.35f) );
        ivDoor.setVisibility( View.INVISIBLE );
        //获取设备界面高度，
        DisplayMetrics metrics = new DisplayMetrics();
        mAminActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        ivDoor.setImageBitmap( ImgUtils.imgZoom(mAminActivity, R.drawable.nsdk_drawable_rg_ic_turn_branch_left,width / 12, height / 12 ) );
        ivLight.setImageBitmap( ImgUtils.imgZoom(mAminActivity, com.zennorel.ZennoRel.R.drawable.light, width / 4, height / 7));
        ivCar.setImageBitmap( ImgUtils.imgZoom(mAminActivity, R.drawable.nsdk_drawable_rg_ic_satellite_yellow,(int)(width / 4.5), (int)(height / 4.5 )));
    }


}
