/*
 * Shows a caller-supplied view as its own application window through WindowManager and lets the
 * user drag it with a finger. Calls must come in order: make gets the WindowManager, reads the
 * screen size, builds the layout params and sets itself as the view's touch listener; setLocation
 * places the window; show adds it; dismiss removes it. Dragging works because onTouch keeps the
 * last raw touch point in mStartX and mStartY and shifts the params' x and y by each move's delta.
 */
package com.torlalin.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;

/**
 * 
 * <b>类描述</br> </b>
 * 自己定义的 悬浮框
 * 
 *	使用方式
 *      MovableView pop1 = MovableView.make(this,tv)
 *      	.setLocation(20, 0,Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
 *		pop1.show().dismiss(animation);
 *		
 *		记得关闭哟
 *		
 *
 */
public class MovableView implements OnTouchListener {

	private Context mContext;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	/**
	 * Screen size in pixels, read once in make.
	 */
	private int mScreenWidth;
	private int mScreenHeigh;
	private View mView;

	/**
	 * Raw screen coordinates of the last touch point, reset on ACTION_DOWN and advanced after each
	 * ACTION_MOVE.
	 */
	private float mStartX;
	private float mStartY;

	/**
	 * popupWindow初始化
	 * 
	 * @param v
	 *            需要显示的view
	 */
	public static MovableView make(Context context, View v) {

		return new MovableView(context).make(v);
	}

	public MovableView(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * popupWindow初始化
	 * 
	 * @param v
	 *            需要显示的view
	 */
	public MovableView make(View v) {
		this.mView = v;
		this.mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		mWindowManager
				.getDefaultDisplay().getMetrics(outMetrics);

		mScreenWidth = outMetrics.widthPixels;
		mScreenHeigh = outMetrics.heightPixels;

		// Without this listener the view could not be dragged, since onTouch is where moves update
		// the window position.
		this.mView.setOnTouchListener(this);
		mLayoutParams = new WindowManager.LayoutParams();

		mLayoutParams.height = LayoutParams.WRAP_CONTENT;
		mLayoutParams.width = LayoutParams.WRAP_CONTENT;
		/*
		 * FLAG_NOT_FOCUSABLE 悬浮窗口不获取焦点
		 * FLAG_KEEP_SCREEN_ON 悬浮窗口显示时保持屏幕常亮
		 */
		mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_KEEP_SCREEN_ON;

		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		// An application window of the activity: it takes touches and needs no permission.
		mLayoutParams.type = LayoutParams.TYPE_APPLICATION;

		return this;
	}

	/**
	 * popup 显示位置
	 * 
	 * @param x
	 *            View相对于父容器坐标
	 * @param y
	 *            View相对于父容器坐标
	 * @param gravity
	 *            位置标志符
	 */
	public MovableView setLocation(int x, int y, int gravity) {
		mLayoutParams.x = x;
		mLayoutParams.y = y;
		mLayoutParams.gravity = gravity;
		// Feeds a synthesized ACTION_DOWN into onTouch, so the drag start is overwritten with this
		// event's raw coordinates.
		onTouch(
				mView,
				MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, x, gravity,
						0.0f, 0.0f, 0, 1.0f, 1.0f, 0, 0));
		return this;
	}

	/**
	 * popup 显示图像
	 */
	public MovableView show() {
		mWindowManager.addView(mView, mLayoutParams);
		return this;
	}

	/**
	 * 删除 popup
	 */
	public MovableView dismiss() {
		return dismiss(null);
	}

	/**
	 * 删除 popup (需要现场)
	 * 
	 * @param animation
	 * 
	 */
	public MovableView dismiss(Animation animation) {
		// This only guards against make never having run; it does not check that show added the
		// view.
		if (mWindowManager != null && mView != null) {
			if (animation != null)
				mView.startAnimation(animation);
			mWindowManager.removeView(mView);
		}
		return this;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mStartX = event.getRawX();
			mStartY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:

			// 得到增量以后就可以改变view的位置
			float x = event.getRawX();// 当前位置
			float y = event.getRawY();
			int onX = (int) (x - mStartX);// 当前位置与原始位置的差值
			int onY = (int) (y - mStartY);

			// With RIGHT or BOTTOM gravity x or y counts from that edge, against the finger.
			int hGravity = mLayoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vGravity = mLayoutParams.gravity & Gravity.VERTICAL_GRAVITY_MASK;
			// Example: with RIGHT gravity and x at 50, a finger moving from raw 100 to 130 gives
			// onX 30, so x becomes 20 and the window moves 30 pixels to the right, following the
			// finger.
			mLayoutParams.x = mLayoutParams.x + (hGravity == Gravity.RIGHT ? -onX : onX);
			mLayoutParams.y = mLayoutParams.y + (vGravity == Gravity.BOTTOM ? -onY : onY);

			// 为了纠正位置更新了坐标
			mWindowManager.updateViewLayout(mView, mLayoutParams);

			// Advancing the start point makes each move apply only its own delta instead of the
			// total since the finger went down.
			mStartX = x;
			mStartY = y;
			break;
		case MotionEvent.ACTION_UP:
			// The view stays where it was let go; the caller dismisses it.

			break;
		}

		// Returning true consumes every touch, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}
}
