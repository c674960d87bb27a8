/*
 * Plays a tap-driven car scene, then moves the welcome sequence on. initPage scales the button,
 * door, tail-light and car bitmaps to the screen. Three taps on the button then start an opening
 * frame animation, a door-close and driving scene, and a blinking closing scene. Each step posts
 * the next message to mHandler with a delay, so all timing lives in that chain, and END calls the
 * activity's nextPage. onDestroy drops queued messages so no step runs after the page is gone.
 */
package com.midaren.ui.welcom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.baidu.navisdk.R;
import com.torlalin.img.ImageUtils;
import com.torlalin.utils.DensityUtil;

public class FragmentWelcomePage3 extends WelcomeAminFragment {
	// 按钮
	private ImageView ivPress;
	// 门
	private ImageView ivDoor;
	// 尾灯
	private ImageView ivLight;
	// 车
	private ImageView ivCar;

	/**
	 * Shows the frame animation started by the first tap; message 50 or the second tap hides it.
	 */
	private ImageView ivAnim;
	// 关门动画
	private static final int ANIM = 10;
	// 关门动画结束后，隐藏关门图片
	private static final int DOOR_COLSE = 11;
	// 显示尾灯
	private static final int LIGHT = 12;
	// 开始执行车运动动画
	private static final int RUN = 13;
	// 关闭尾灯
	private static final int LIGHT_CLOSE = 100;
	// 开门
	private static final int DOOR_OPEN = 110;
	// 关门
	private static final int DOOR_COLSED = 120;
	// 动画执行完毕
	private static final int END = 130;
	// 宽度和高度
	private int width;
	private int height;
	private Bitmap press;
	private Bitmap cloud;
	private Bitmap light;
	private Bitmap car;
	private Bitmap door;
	private MediaPlayer media;
	private View bg2;
	private View bg3;
	private View bg4;
	private View LayoutBg;
	private Bitmap btn_opendoor;
	private Bitmap btn_lockdoor;

	/**
	 * After the second tap the chain runs ANIM, DOOR_COLSE, LIGHT and RUN, 300 ms apart; after the
	 * third it runs LIGHT_CLOSE, DOOR_OPEN, the DOOR_COLSED rounds and END.
	 */
	private Handler mHandler = new Handler() {
		// Counts DOOR_COLSED rounds; DOOR_OPEN resets it to 0 before the first round.
		int count = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 门关闭动画结束
			case ANIM:
				ivAnim.setVisibility(View.GONE);
				ivDoor.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(DOOR_COLSE, 300);

				break;
			// 隐藏门，接着显示尾灯
			case DOOR_COLSE:
				ivDoor.setVisibility(View.INVISIBLE);
				mHandler.sendEmptyMessageDelayed(LIGHT, 300);
				// 播放打开声音
				playSound(R.color.bnav_newer_guide_dialog);
				break;
			// 显示尾灯，接着跑车
			case LIGHT:

				ivLight.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(RUN, 300);
				break;
			// 跑车
			case RUN:
				runAnim();
				break;
			// 关闭尾灯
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
				// 播放关闭声音
				if (count == 0) {
					playSound(R.color.nsdk_color_common_black);
					ivDoor.setVisibility(View.INVISIBLE);
					new Thread() {
						public void run() {
							MediaPlayer mPlayer = MediaPlayer.create(
									mAminActivity,
									R.color.nsdk_color_common_black);
							mPlayer.start();
						};
					}.start();
				}

				// Rounds 0 to 3 toggle the tail light (shown on 0 and 2, hidden on 1 and 3), 300
				// ms apart; round 4 posts END 700 ms later, about 1.9 s after round 0.
				if (count < 4) {

					if (count % 2 == 0) {
						ivLight.setVisibility(View.VISIBLE);
					} else {
						ivLight.setVisibility(View.INVISIBLE);
					}

					count++;
					mHandler.sendEmptyMessageDelayed(DOOR_COLSED, 300);
				} else {
					//闪烁完毕，结束动画事件
					mHandler.sendEmptyMessageDelayed(END, 700);
				}
				break;
			case END:
				//切换Fragment
				mAminActivity.nextPage();
				break;
				
			// Posted by the first tap, 1300 ms after the frame animation starts.
			case 50:
				ivAnim.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	// 开始跑车的动画
	private void runAnim() {
		// 显示背景图片
		bg2.setVisibility(View.VISIBLE);
		bg3.setVisibility(View.VISIBLE);
		bg4.setVisibility(View.VISIBLE);
		// 播放主题音乐
		playSound(R.color.nsdk_color_od_home_card_text);
		mRootView.setBackgroundResource(R.drawable.nsdk_drawable_rg_hud_turn_left_side_ic);
		// getAnim(1) slides bg2 down one screen height over 1 s; getAnim(2) slides bg3 from one
		// screen above to one below over 2 s.
		TranslateAnimation anim2 = getAnim(1);
		bg2.startAnimation(anim2);

		// Uses the screen size that initPage recorded, so this must run after initPage.
		cloud = ImageUtils.imgZoom(mAminActivity,
				R.drawable.nsdk_drawable_rg_ic_locate_car_point,
				width, height);
		((ImageView) bg3).setImageBitmap(cloud);
		TranslateAnimation anim3 = getAnim(2);
		bg3.startAnimation(anim3);
		// bg4 falls from two screen heights above to px2dip(15) below its place over 3 s; the logo
		// appears when it stops.
		TranslateAnimation anim4 = new TranslateAnimation(0, 0, -2 * height,
				DensityUtil.px2dip(mAminActivity,15));
		anim4.setDuration(3000);
		anim4.setFillAfter(true);
		bg4.startAnimation(anim4);
		anim4.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_logo_title_)
						.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Slides a layer from (x-1) screen heights above to one below over x seconds; e.g. x = 2 with
	 * height 1920 goes from -1920 to 1920 in 2000 ms, and fillAfter holds the end position.
	 */
	private TranslateAnimation getAnim(int x) {
		TranslateAnimation anim4 = new TranslateAnimation(0, 0, -(x - 1)
				* height, height);
		anim4.setDuration(x * 1000);
		anim4.setFillAfter(true);
		return anim4;
	}

	@Override
	protected void registerListener() {
		ivPress.setOnClickListener(new View.OnClickListener() {
			// Counts taps: 0 starts the opening animation, 1 the driving chain, 2 the blinking
			// chain; later taps only increment mode.
			int mode = 0;

			@Override
			public void onClick(View v) {
				switch (mode) {
				case 0:
					Bitmap bit = BitmapFactory.decodeResource(getResources(),
							R.drawable.nsdk_drawable_rg_ic_turn_dest_s);
					ivAnim.setImageBitmap(bit);

					// Replaces the decoded bitmap at once; the resource must yield an
					// AnimationDrawable for the cast below.
					ivAnim.setImageResource(R.anim.nsdk_anim_fade_out);
					AnimationDrawable anim = (AnimationDrawable) ivAnim
							.getDrawable();
					anim.start();

					// 改变图片
					btn_opendoor = ImageUtils.imgZoom(mAminActivity,
							R.drawable.nsdk_drawable_rg_ic_fullview_off_night,
							0.35f);
					ivPress.setImageBitmap(btn_opendoor);
					playSound(R.color.nsdk_color_od_bg_progressbar_blue);
					Message msg = Message.obtain();
					msg.obj = anim;
					msg.what = 50;
					mHandler.sendMessageDelayed(msg, 1300);

					break;
				case 1:
					btn_lockdoor = ImageUtils.imgZoom(mAminActivity,
							R.drawable.nsdk_drawable_rg_ic_fullview_off, 0.35f);
					ivPress.setImageBitmap(btn_lockdoor);
					ivAnim.setVisibility(View.GONE);
					// Delay 0 still queues ANIM behind the current click handling instead of
					// running it inline.
					mHandler.sendEmptyMessageDelayed(ANIM, 0);

					break;
				case 2:
					// 闪烁效果
					mHandler.sendEmptyMessageDelayed(LIGHT_CLOSE, 300);
					break;
				}

				mode++;
			}

		});
	}

	/**
	 * Keeps the new player in media, replacing the previous reference, and starts playback on a
	 * new thread so the caller returns at once.
	 */
	public void playSound(final int soundID) {
		media = MediaPlayer.create(mAminActivity, soundID);
		new Thread() {
			public void run() {
				media.start();
			};
		}.start();
	}

	@Override
	protected void intiView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(com.zennorel.ZennoRel.R.layout.fragment_welcome_admin_page3,
				container, false);
		ivCar = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_car);
		ivLight = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_car_light_);
		ivPress = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_press_);
		ivAnim = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.ivAnim);
		ivDoor = (ImageView) mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_door_);

		bg2 = mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_bg2);

		bg3 = mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_bg3);

		bg4 = mRootView.findViewById(com.zennorel.ZennoRel.R.id.iv_bg4);

	}

	/**
	 * Drops the animation messages still queued, then recycles each bitmap this page created. Null
	 * checks cover bitmaps never made because the taps didn't happen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (cloud != null) {
			cloud.recycle();
		}
		if (press != null) {
			press.recycle();
		}
		if (door != null) {
			door.recycle();
		}
		if (light != null) {
			light.recycle();
		}
		if (car != null) {
			car.recycle();
		}
		if (btn_opendoor != null) {
			btn_opendoor.recycle();
		}

		if (btn_lockdoor != null) {
			btn_lockdoor.recycle();
		}
	}

	/**
	 * Runs after intiView and registerListener, so the views exist. On a 1080×1920 screen the door
	 * becomes 72×128, the light 240×240 and the car 240×426.
	 */
	@Override
	protected void initPage() {
		// 按钮
		press = ImageUtils.imgZoom(mAminActivity,
				R.drawable.nsdk_drawable_rg_ic_get_return_night, 0.35f);
		ivPress.setImageBitmap(press);
		ivDoor.setVisibility(View.INVISIBLE);

		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		mAminActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// 门
		door = ImageUtils.imgZoom(mAminActivity,
				R.drawable.nsdk_drawable_rg_ic_more, width/15,
				height/15);
		ivDoor.setImageBitmap(door);

		// 尾灯
		light = ImageUtils.imgZoom(mAminActivity,
				R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s,
				(int) ((width / 4.5)), height / 8);
		ivLight.setImageBitmap(light);

		// 车
		car = ImageUtils.imgZoom(mAminActivity,
				R.drawable.nsdk_drawable_rg_ic_its_horizontal,
				(int) ((width / 4.5)), (int) (height / 4.5));
		ivCar.setImageBitmap(car);

	}

}
