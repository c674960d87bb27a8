/*
 * Welcome page that plays a scripted car-unlock scene. Taps on the press button advance a stage
 * counter, and each stage posts delayed messages to a handler that works as a state machine,
 * toggling door, light and animation views, playing sounds and finally asking the host activity
 * for the next page. initPage scales the bitmaps to the screen, runAnim starts the background
 * slides, and onDestroy clears pending messages and recycles bitmaps.
 */
package com.midaren.ui.fragment;

import android.graphics.Bitmap;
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
import com.midaren.util.ImgUtils;
import com.midaren.util.UIUtil;

public class FragmentWelcomePage3 extends WelcomeAminFragment
{
	private ImageView ivCar;
	private ImageView ivDoor;
	private View bg2;
	private View bg3;
	private View bg4;
	private ImageView ivLight;
	private ImageView ivPress;
	private ImageView ivAnim;
	private Bitmap cloud;
	private Bitmap press;
	private Bitmap door;
	private Bitmap light;
	private Bitmap car;
	private int width;
	private int height;
	private View LayoutBg;
	/**
	 * Message codes for the handler: the first group drives the sequence after the second tap, the
	 * hundreds drive the closing sequence after the third tap, and 50 hides the frame animation.
	 */
	private final int ANIM = 10;
	private final int DOOR_COLSE = 11;
	private final int LIGHT = 12;
	private final int RUN = 13;
	private final int LIGHT_CLOSE = 100;
	private final int DOOR_OPEN = 110;
	private final int DOOR_COLSED = 120;
	private final int END = 130;
	private Bitmap btn_opendoor;
	private Bitmap btn_lockdoor;

	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread constructing the
	 * fragment and runs every stage there; count is used only by the DOOR_COLSED blink loop.
	 */
	private Handler mHandler = new Handler() {
	    int count = 0;
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what){
			// Chain after the second tap: ANIM shows the door, 300 ms later DOOR_COLSE hides it
			// and plays a sound, 300 ms later LIGHT shows the light, and 300 ms after that RUN
			// calls runAnim.
			case ANIM:
				ivAnim.setVisibility(View.GONE);
				ivDoor.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(DOOR_COLSE, 300);
				break;
			case DOOR_COLSE:
				ivDoor.setVisibility(View.INVISIBLE);
				mHandler.sendEmptyMessageDelayed(LIGHT, 300);
				playSound(R.color.bnav_newer_guide_dialog);
				break;
			case LIGHT:
				ivLight.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(RUN, 300);
				break;
			case RUN:
				runAnim();
				break;
			case LIGHT_CLOSE:
				ivLight.setVisibility(View.INVISIBLE);
				mHandler.sendEmptyMessageDelayed(DOOR_OPEN, 300);
				break;
			case DOOR_OPEN:
				ivDoor.setVisibility(View.VISIBLE);
				count = 0;
				mHandler.sendEmptyMessageDelayed(DOOR_COLSED, 500);
				break;
			case DOOR_COLSED:
     	        if (count == 0) {
     	        	playSound(R.color.nsdk_color_common_black);
     	        	ivDoor.setVisibility(View.INVISIBLE);
     	        	new Thread() {
						@Override
						public void run() {
							MediaPlayer door_Player = MediaPlayer.create(mAminActivity, R.color.nsdk_color_common_black);
							door_Player.start();
						}
					}.start();
				}

					// blink the light four times, then move on
					if(count < 4){
						// Traced from count 0: the light is shown at counts 0 and 2 and hidden at
						// 1 and 3, 300 ms apart; at count 4, END is posted 700 ms later.
						if(count%2 == 0){
							ivLight.setVisibility(View.VISIBLE);
						}else{
							ivLight.setVisibility(View.INVISIBLE);
						}
						count++;
						mHandler.sendEmptyMessageDelayed(DOOR_COLSED, 300);
					}else {
						mHandler.sendEmptyMessageDelayed(END, 700);
					}
				break;
			case 50:
				ivAnim.setVisibility(View.INVISIBLE);
				break;
			case END:
				mAminActivity.nextPage();
				break;
			}
		}

	};
	/**
	 * Reveals the three background layers and starts their slides: bg2 through getAnim(1), bg3
	 * with the screen-sized cloud bitmap through getAnim(2), and bg4 from two screens above; the
	 * logo appears only when bg4's slide ends.
	 */
	private void runAnim() {
		bg2.setVisibility(View.VISIBLE);
		bg3.setVisibility(View.VISIBLE);
		bg4.setVisibility(View.VISIBLE);
		playSound(R.color.nsdk_color_od_home_card_text);
		mRootView.setBackgroundResource(R.drawable.nsdk_drawable_rg_hud_turn_branch_left_straight);
		bg2.startAnimation(getAnim(1));
		cloud = ImgUtils.imgZoom(mAminActivity,R.drawable.nsdk_drawable_rg_ic_search_space_horizontal ,width,height);
		((ImageView)bg3).setImageBitmap(cloud);
		bg3.startAnimation(getAnim(2));
		// Y runs from -2*height to 15 converted by px2dip, over 3000 ms, and fillAfter keeps the
		// view at its end point.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -2*height, UIUtil.px2dip(mAminActivity, 15));
		animation.setDuration(3000);
		animation.setFillAfter(true);
		bg4.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				Log.v("yidianzc", "iv_logo_title_");
				mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_logo_title_).setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Slides from (count-1) screen heights above to one height below in count seconds; on a
	 * 1920-pixel screen, getAnim(2) goes from -1920 to 1920 in 2000 ms.
	 */
	private TranslateAnimation getAnim(int count){
		TranslateAnimation animation1= new TranslateAnimation(0, 0, -(count-1)*height, height);
		animation1.setDuration(count*1000);
		animation1.setFillAfter(true);
		return animation1;
	}
	@Override
	protected void registerListener()
	{
		ivPress.setOnClickListener(new View.OnClickListener() {
			// Counts taps on the press button: taps 0, 1 and 2 start the three stages, and later
			// taps reach default and do nothing.
			int mode = 0;
			@Override
			public void onClick(View v) {
                switch (mode) {
				case 0:
					ivAnim.setImageBitmap(BitmapFactory.decodeResource(getResources(), com.zennorel.ZennoRel.R.drawable.one));
					ivAnim.setImageResource(R.drawable.nsdk_drawable_rg_ic_scale_indicator_night);
					// The cast needs the resource set just above to be an animation-list drawable;
					// otherwise it throws ClassCastException.
					AnimationDrawable animationDrawable = (AnimationDrawable)ivAnim.getDrawable();
					animationDrawable.start();
					btn_opendoor = ImgUtils.imgZoom(mAminActivity, R.drawable.nsdk_drawable_rg_ic_navi_white, 0.35F);
					ivPress.setImageBitmap( btn_opendoor);
					playSound(R.color.nsdk_color_od_bg_progressbar_blue);
					// Message 50 hides ivAnim 1300 ms later, which leaves time for the frame
					// animation to play; the handler does not read obj.
					Message message = Message.obtain();
					message.obj = animationDrawable;
					message.what = 50;
					mHandler.sendMessageDelayed(message, 1300);
					break;
				case 1:
					btn_lockdoor = ImgUtils.imgZoom(mAminActivity, R.drawable.nsdk_drawable_rg_ic_more_night, 0.35F);
					ivPress.setImageBitmap( btn_lockdoor);
					ivAnim.setVisibility(View.GONE);
					mHandler.sendEmptyMessageDelayed(ANIM, 0);
					break;
				case 2:
					// The third tap starts the closing chain: the light goes off, the door is
					// shown, the blink loop runs, and END moves to the next page.
					mHandler.sendEmptyMessageDelayed(LIGHT_CLOSE, 300);
					break;
				default:
					break;
				}
				mode++;
			}
		});
	}
	private MediaPlayer media;
	public void playSound(int soundID) {
			media = MediaPlayer.create(mAminActivity, soundID);
			new Thread() {
				@Override
				public void run() {
					media.start();
				}
			}.start();
	}
	@Override
	protected void intiView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(com.zennorel.ZennoRel.R.layout.fragment_welcome_admin_page3, container, false);
		ivCar = (ImageView)mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_car);
		ivLight = (ImageView)mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_car_light_);
		ivPress = (ImageView)mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_press_);
		ivAnim = (ImageView)mRootView.findViewById(com.zennorel.ZennoRel.R.id.ivAnim);
		ivDoor = (ImageView)mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_door_);
		bg2 = mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_bg2);
		bg3 = mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_bg3);
		bg4 = mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_bg4);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops every queued message, so delayed stages cannot touch views or call nextPage after
		// the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		// these are only created once the user has pressed the button
		if (cloud != null) cloud.recycle();
		press.recycle();
		door.recycle();
		light.recycle();
		car.recycle();
		if (btn_opendoor != null) btn_opendoor.recycle();
		if (btn_lockdoor != null) btn_lockdoor.recycle();
	}
	@Override
	protected void initPage()
	{
		press = ImgUtils.imgZoom(mAminActivity, R.drawable.nsdk_drawable_rg_ic_north2d_night, 0.35F);
		ivPress.setImageBitmap(press);
		ivDoor.setVisibility(View.INVISIBLE);
		DisplayMetrics dm = new DisplayMetrics(); 
		mAminActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size in pixels, used to scale the bitmaps below and as the slide distance in the
		// animations.
		width = dm.widthPixels;
		height = dm.heightPixels;
		// The door bitmap is asked for a twelfth of each dimension, for example 90 by 160 on a
		// 1080 by 1920 screen.
		door = ImgUtils.imgZoom(mAminActivity,R.drawable.nsdk_drawable_rg_ic_turn_branch_left ,width/12,height/12);
		ivDoor.setImageBitmap(door);
		light = ImgUtils.imgZoom(mAminActivity,com.zennorel.ZennoRel.R.drawable.light ,width/4,height/7);
		ivLight.setImageBitmap(light);
		car = ImgUtils.imgZoom(mAminActivity,R.drawable.nsdk_drawable_rg_ic_satellite_yellow, (int)(width/4.5),(int)(height/4.5));
		ivCar.setImageBitmap(car);
	}
	
}
