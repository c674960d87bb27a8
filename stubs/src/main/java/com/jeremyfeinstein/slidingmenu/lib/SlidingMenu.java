// Stand-in for SlidingMenu (jfeinstein10, with setAboveCanvasTransformer) (not served by any registry): only the members this app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: the menu ("behind") lies under the content ("above"); opening shifts the content by the
 * menu width so the menu shows. A horizontal drag opens or closes it, a tap on the shifted content
 * closes it.
 */
public class SlidingMenu extends FrameLayout {

	/** attachToActivity: the menu wraps the decor view's first child (with the title bar) */
	public static final int SLIDING_WINDOW = 0;
	/** attachToActivity: the menu wraps the activity's layout (first child of android.R.id.content) */
	public static final int SLIDING_CONTENT = 1;

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	/** setTouchModeAbove: a drag may start only near the menu's edge */
	public static final int TOUCHMODE_MARGIN = 0;
	/** setTouchModeAbove: a drag may start anywhere on the content */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** setTouchModeAbove: the content cannot be dragged */
	public static final int TOUCHMODE_NONE = 2;

	public interface CanvasTransformer {
		/** Called before a layer is drawn; percentOpen is 0 when closed and 1 when open. */
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	private View mMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mBehindOffset;
	private int mBehindWidth = -1;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private Drawable mShadow;
	private int mShadowWidth;
	private float mFadeDegree;
	private CanvasTransformer mBehindTransformer;
	private CanvasTransformer mAboveTransformer;
	private boolean mSlidingEnabled = true;

	/** whether the menu is (or is being set) open */
	private boolean mShowing;
	/** current open fraction, 0..1; differs from mShowing only while dragging */
	private float mOpen;

	private final int mTouchSlop;
	private final int mMargin;
	private float mDownX, mDownY, mDownOpen;
	private boolean mDownOnContent, mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		View content = parent.getChildAt(0);
		if (content != null) {
			parent.removeView(content);
			setContent(content);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyOpen();
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// index 0: drawn first, under the content
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyOpen();
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	/** The content keeps this many pixels on screen when the menu is open. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mBehindWidth = -1;
		requestLayout();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId));
	}

	public void setShadowDrawable(Drawable shadow) {
		mShadow = shadow;
		invalidate();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	/** How dark the menu is when closed (0 none .. 1 black); it clears as the menu opens. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mBehindTransformer = transformer;
		invalidate();
	}

	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		mAboveTransformer = transformer;
		invalidate();
	}

	/** Dragging on/off; toggle() still works when off. */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * The menu opens in one step with no slide in this stub, unlike SlidingMenu, whose showMenu()
	 * animates the content across to the open position.
	 */
	public void showMenu() {
		mShowing = true;
		setOpen(1);
	}

	/**
	 * Closes in one step without animation, unlike SlidingMenu, which slides the content back.
	 */
	public void showContent() {
		mShowing = false;
		setOpen(0);
	}

	private int getMenuWidth() {
		int width = mBehindWidth >= 0 ? mBehindWidth : getMeasuredWidth() - mBehindOffset;
		return Math.max(0, Math.min(width, getMeasuredWidth()));
	}

	private void setOpen(float open) {
		mOpen = Math.max(0, Math.min(1, open));
		applyOpen();
	}

	private void applyOpen() {
		int dx = Math.round(mOpen * getMenuWidth());
		if (mContent != null) {
			mContent.setTranslationX(mMode == RIGHT ? -dx : dx);
		}
		if (mMenu != null) {
			// a closed menu is hidden, so content without a background does not show it
			mMenu.setVisibility(mOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY), exactHeight);
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mMenu != null) {
			int menuWidth = getMenuWidth();
			int left = mMode == RIGHT ? width - menuWidth : 0;
			mMenu.layout(left, 0, left + menuWidth, height);
		}
		if (mContent != null) {
			mContent.layout(0, 0, width, height);
		}
		applyOpen();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		int save = canvas.save();
		boolean more;
		if (child == mMenu) {
			if (mBehindTransformer != null) {
				transform(canvas, child, mBehindTransformer);
			}
			more = super.drawChild(canvas, child, drawingTime);
			if (mFadeDegree > 0) {
				int alpha = (int) (mFadeDegree * 255 * (1 - mOpen));
				canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			}
		} else if (child == mContent) {
			if (mAboveTransformer != null) {
				transform(canvas, child, mAboveTransformer);
			}
			if (mShadow != null && mShadowWidth > 0 && mOpen > 0) {
				int edge = Math.round(child.getTranslationX()) + (mMode == RIGHT ? child.getWidth() : 0);
				if (mMode == RIGHT) {
					mShadow.setBounds(edge, 0, edge + mShadowWidth, child.getHeight());
				} else {
					mShadow.setBounds(edge - mShadowWidth, 0, edge, child.getHeight());
				}
				mShadow.draw(canvas);
			}
			more = super.drawChild(canvas, child, drawingTime);
		} else {
			more = super.drawChild(canvas, child, drawingTime);
		}
		canvas.restoreToCount(save);
		return more;
	}

	/** Applies a transformer in the child's own coordinates (its left edge is x = 0). */
	private void transform(Canvas canvas, View child, CanvasTransformer transformer) {
		float left = child.getLeft() + child.getTranslationX();
		canvas.translate(left, 0);
		transformer.transformCanvas(canvas, mOpen);
		canvas.translate(-left, 0);
	}

	/** Whether x lies on the (shifted) content rather than on the uncovered menu. */
	private boolean isOnContent(float x) {
		if (mContent == null) {
			return false;
		}
		float left = mContent.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	/** A drag may start here: when open, on the content; when closed, per the touch mode. */
	private boolean isDragStart(float x) {
		if (mShowing) {
			return mDownOnContent;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			return mMode == RIGHT ? x >= getWidth() - mMargin : x <= mMargin;
		}
		return false;
	}

	private boolean checkDrag(MotionEvent ev) {
		if (!mDragging && isDragStart(mDownX)) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// only a drag in the direction that opens a closed menu or closes an open one
			float toOpen = mMode == RIGHT ? -dx : dx;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mShowing ? toOpen < 0 : toOpen > 0)) {
				mDragging = true;
				mDownX = ev.getX();
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOpen = mOpen;
			mDragging = false;
			mDownOnContent = mShowing && isOnContent(mDownX);
			// while open, the content takes no touches: a tap on it closes the menu
			return mDownOnContent;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mDownOnContent || isDragStart(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				float dx = ev.getX() - mDownX;
				setOpen(mDownOpen + (mMode == RIGHT ? -dx : dx) / Math.max(1, getMenuWidth()));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// On release only the position decides here (past half open shows the menu),
				// unlike SlidingMenu, which also counts the drag's speed so that a quick fling can
				// open or close it.
				if (mOpen > 0.5f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mDownOnContent && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			mDragging = false;
			mDownOnContent = false;
			return true;
		}
		return false;
	}
}
