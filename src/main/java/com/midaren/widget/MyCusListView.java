/*
 * A ListView with a pull-to-refresh header, fed by touch events the host passes to doTouch. A drag
 * from the top of the list, or one that reaches it, shrinks the header's negative top padding by
 * half the finger travel. Meanwhile the state moves between done, pull and release. Letting go in
 * release switches to refreshing, opens the header fully and calls the listener; only
 * onRefreshFinished collapses it again.
 */
package com.midaren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的 ListView. 触摸事件由使用者通过 doTouch 传入
 */
public class MyCusListView extends ListView {

	/**
	 * 下拉刷新回调
	 */
	public interface OnRefreshListener {
		void toRefresh();
	}

	/** 未下拉 */
	private static final int STATE_DONE = 0;
	/** 下拉中, 未到刷新距离 */
	private static final int STATE_PULL = 1;
	/** 已到刷新距离, 松开即刷新 */
	private static final int STATE_RELEASE = 2;
	/** 刷新中 */
	private static final int STATE_REFRESHING = 3;
	/** 手指移动距离与头部拉出距离之比 */
	private static final float RATIO = 2.0f;

	private LinearLayout mHeaderView;
	private ProgressBar mProgressBar;
	private TextView mHintView;
	private int mHeaderHeight;
	private int mState = STATE_DONE;
	private boolean mIsRecord;
	private float mStartY;
	private OnRefreshListener mRefreshListener;

	public MyCusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHintView = new TextView(context);
		// the height sits on the content, so the header's negative top padding hides it whole
		mHintView.setGravity(Gravity.CENTER);
		mHintView.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, getResources().getDisplayMetrics()));
		mHeaderView.addView(mProgressBar);
		mHeaderView.addView(mHintView);
		// measure(0, 0) passes UNSPECIFIED specs, so the height is the header's natural one, at
		// least the hint's 50 dp minimum.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// The header occupies position 0, so doTouch treats the list as at the top only while that
		// row is the first visible one.
		addHeaderView(mHeaderView, null, false);
		updateHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mRefreshListener = onRefreshListener;
	}

	/**
	 * 刷新结束, 收起头部
	 */
	public void onRefreshFinished() {
		// Until this is called the state stays refreshing and doTouch ignores further pulls.
		mState = STATE_DONE;
		updateHeader();
	}

	/**
	 * 处理触摸事件, 之后交给 ListView 自身滚动
	 * 
	 * @param isStart
	 *            列表是否显示在开头, 只有在开头才能下拉刷新
	 */
	public void doTouch(MotionEvent event, boolean isStart) {
		boolean atTop = isStart && getFirstVisiblePosition() == 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsRecord = atTop;
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The list may reach the top during the same gesture; the pull is measured from there.
			if (!mIsRecord && atTop) {
				mIsRecord = true;
				mStartY = event.getY();
			}
			if (mIsRecord && mState != STATE_REFRESHING) {
				// With a 100 px header, 120 px of finger travel pulls 60 px, giving STATE_PULL and
				// top padding -40; 200 px of travel reaches 100 and STATE_RELEASE.
				float pulled = (event.getY() - mStartY) / RATIO;
				if (pulled > 0) {
					mState = pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
				} else {
					mState = STATE_DONE;
				}
				updateHeader();
				if (pulled > 0) {
					// Top padding is the pulled distance minus the header height, so past full
					// size the padding turns positive and the header keeps following the finger.
					mHeaderView.setPadding(0, (int) pulled - mHeaderHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a release, so a cancelled gesture in the release state
			// still starts a refresh.
			if (mState == STATE_RELEASE) {
				mState = STATE_REFRESHING;
				updateHeader();
				if (mRefreshListener != null) {
					mRefreshListener.toRefresh();
				}
			} else if (mState == STATE_PULL) {
				mState = STATE_DONE;
				updateHeader();
			}
			mIsRecord = false;
			break;
		default:
			break;
		}
		// The event always goes on to ListView's own handling, during a pull as well.
		super.onTouchEvent(event);
	}

	private void updateHeader() {
		switch (mState) {
		case STATE_PULL:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText("下拉刷新");
			break;
		case STATE_RELEASE:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setText("正在刷新...");
			mHeaderView.setPadding(0, 0, 0, 0);
			break;
		default:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText("下拉刷新");
			mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
			break;
		}
	}
}
