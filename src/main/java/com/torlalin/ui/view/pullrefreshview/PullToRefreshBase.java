/*
 * Stacks a header, a scrollable view created by the subclass and a footer vertically; header and
 * footer start at height 0, grow while dragged and animate open while refreshing.
 * onInterceptTouchEvent claims a vertical drag past the touch slop when that direction is enabled
 * and the subclass reports its view at that end. onTouchEvent then resizes the dragged layout, and
 * on release starts a refresh, calling the listener once, or collapses it. A refreshing layout
 * stays open until the matching complete method; a header refresh asked for meanwhile is kept and
 * started from onPullDownRefreshComplete.
 */
package com.torlalin.ui.view.pullrefreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的容器: 头部, 可刷新的 View, 尾部 自上而下排列
 * 
 * @param <T>
 *            可刷新的 View
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新回调
	 */
	public interface OnRefreshListener<V extends View> {

		/**
		 * 下拉刷新
		 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/**
		 * 上拉加载
		 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拖动距离与头部高度之比 */
	private static final float FRICTION = 2.0f;
	private static final int ANIM_DURATION = 150;

	protected T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;

	private int mTouchSlop;
	/**
	 * Y of the last handled event; each MOVE applies only the distance since then.
	 */
	private float mLastY;
	private boolean mIsBeingDragged;
	/** 当前拖动的是头部 (true) 还是尾部 */
	private boolean mDragHeader;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, Gravity.BOTTOM, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, Gravity.TOP, "上拉加载更多", "松开加载更多", "正在加载...");
		// Runs inside this constructor, before a subclass's own field initializers and constructor
		// body, so it must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		// Header and footer start at height 0; weight 1 gives the refreshable view whatever height
		// they leave.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * 创建可刷新的 View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的 View 是否已滚动到顶部
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新的 View 是否已滚动到底部
	 */
	protected abstract boolean isReadyForPullUp();

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	/**
	 * 是否允许上拉加载
	 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * 开始下拉刷新: 显示头部并回调 onPullDownToRefresh
	 * 
	 * @param smoothScroll
	 *            头部是否以动画展开
	 * @param delayMillis
	 *            延迟时间
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing(mHeaderLayout, smoothScroll);
			}
		}, delayMillis);
	}

	/**
	 * 下拉刷新完成, 收起头部
	 */
	public void onPullDownRefreshComplete() {
		// Only a refreshing header is collapsed; a call at any other time leaves it alone.
		if (mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING) {
			reset(mHeaderLayout);
		}
		if (mRefreshPending) {
			mRefreshPending = false;
			// setLayoutHeight cancels reset's collapse here, so the header animates from its
			// current height straight back to full size.
			startRefreshing(mHeaderLayout, true);
		}
	}

	private boolean mRefreshPending;

	/**
	 * 上拉加载完成, 收起尾部
	 */
	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
			reset(mFooterLayout);
		}
	}

	private boolean isRefreshing() {
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING
				|| mFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	private void startRefreshing(LoadingLayout layout, boolean smooth) {
		// a refresh asked for while one runs follows it, so the newest request is the one shown
		if (isRefreshing()) {
			// A header request sets the flag and a footer request clears it, so only the latest
			// counts and a footer request is dropped, not queued.
			mRefreshPending = layout == mHeaderLayout;
			return;
		}
		layout.setState(ILoadingLayout.State.REFRESHING);
		// Opens the layout to its content size, 60 dp, so the whole hint shows.
		setLayoutHeight(layout, layout.getContentSize(), smooth);
		if (mRefreshListener != null) {
			if (layout == mHeaderLayout) {
				mRefreshListener.onPullDownToRefresh(this);
			} else {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void reset(LoadingLayout layout) {
		// RESET and NONE are both set at once, before the collapse animation ends, so isRefreshing
		// is already false while the layout still shrinks.
		layout.setState(ILoadingLayout.State.RESET);
		setLayoutHeight(layout, 0, true);
		layout.setState(ILoadingLayout.State.NONE);
	}

	private void setLayoutHeight(final LoadingLayout layout, int height, boolean smooth) {
		final ViewGroup.LayoutParams params = layout.getLayoutParams();
		// A newer height replaces one still animating.
		if (layout.mAnimator != null) {
			layout.mAnimator.cancel();
			layout.mAnimator = null;
		}
		if (!smooth) {
			params.height = height;
			layout.requestLayout();
			return;
		}
		// Starting from the current height lets an interrupted animation carry on from where it
		// stopped instead of jumping.
		ValueAnimator animator = ValueAnimator.ofInt(params.height, height);
		animator.setDuration(ANIM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				layout.requestLayout();
			}
		});
		layout.mAnimator = animator;
		animator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastY;
			// Nothing is claimed during a refresh or for moves within the touch slop.
			if (!mIsBeingDragged && !isRefreshing() && Math.abs(deltaY) > mTouchSlop) {
				// A downward move claims the header and an upward one the footer, each only if
				// enabled and the child is at that end; otherwise the child keeps the gesture.
				if (deltaY > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
					mIsBeingDragged = true;
					mDragHeader = true;
				} else if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp()) {
					mIsBeingDragged = true;
					mDragHeader = false;
				}
				if (mIsBeingDragged) {
					// Re-anchoring at the claiming event drops the slop, so the layout grows from
					// 0 instead of jumping by the slop distance.
					mLastY = ev.getY();
				}
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture: the child gets ACTION_CANCEL and later
		// events come to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return false;
		}
		LoadingLayout layout = mDragHeader ? mHeaderLayout : mFooterLayout;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			// Pulling the header down and the footer up both make them taller.
			float pulled = (mDragHeader ? deltaY : -deltaY) / FRICTION;
			// With FRICTION 2 a 30 px move adds 15 px, so a 120 px content size needs 240 px of
			// finger travel; clamping at 0 keeps a push back past the start from giving a negative
			// height.
			params.height = Math.max(0, Math.round(params.height + pulled));
			layout.requestLayout();
			// Height over content size: 90 of 120 px is 0.75, still pull; 120 or more switches to
			// release.
			layout.onPull((float) params.height / layout.getContentSize());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (layout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startRefreshing(layout, true);
			} else {
				reset(layout);
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * 头部 / 尾部: 进度条和提示文字
	 */
	private static class LoadingLayout extends FrameLayout implements ILoadingLayout {

		private final ProgressBar mProgressBar;
		private final TextView mHintView;
		private final String mPullText;
		private final String mReleaseText;
		private final String mRefreshingText;
		private final int mContentSize;
		private State mState = State.NONE;
		private ValueAnimator mAnimator;

		/**
		 * @param gravity
		 *            Gravity.BOTTOM for the header, Gravity.TOP for the footer: the side that shows
		 *            first while it is pulled out
		 */
		LoadingLayout(Context context, int gravity, String pullText, String releaseText,
				String refreshingText) {
			super(context);
			mPullText = pullText;
			mReleaseText = releaseText;
			mRefreshingText = refreshingText;
			// 60 dp in pixels, truncated: density 1.5 gives 90, 2.625 gives 157.
			mContentSize = (int) (60 * context.getResources().getDisplayMetrics().density);

			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.HORIZONTAL);
			content.setGravity(Gravity.CENTER);
			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(GONE);
			mHintView = new TextView(context);
			mHintView.setText(mPullText);
			content.addView(mProgressBar);
			content.addView(mHintView);
			// The content keeps this fixed height while the frame's own height changes, so the
			// frame clips it until fully open.
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, mContentSize, gravity));
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void setState(State state) {
			mState = state;
			switch (state) {
			case PULL_TO_REFRESH:
				mProgressBar.setVisibility(GONE);
				mHintView.setText(mPullText);
				break;
			case RELEASE_TO_REFRESH:
				mProgressBar.setVisibility(GONE);
				mHintView.setText(mReleaseText);
				break;
			case REFRESHING:
				mProgressBar.setVisibility(VISIBLE);
				mHintView.setText(mRefreshingText);
				break;
			default:
				mProgressBar.setVisibility(GONE);
				mHintView.setText(mPullText);
				break;
			}
		}

		/**
		 * @param scrollValue
		 *            拉出的高度与内容高度之比, 达到 1 时松开即可刷新
		 */
		@Override
		public void onPull(float scrollValue) {
			setState(scrollValue >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}

		@Override
		public int getContentSize() {
			return mContentSize;
		}
	}
}
