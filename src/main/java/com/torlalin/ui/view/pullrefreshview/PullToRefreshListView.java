/*
 * Wraps a ListView in PullToRefreshBase and answers the base class's isReadyForPullDown and
 * isReadyForPullUp checks, which say whether the list sits at its top or bottom edge so a pull can
 * start there; setAdapter and setOnItemClickListener go straight to the inner list.
 */
package com.torlalin.ui.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 支持下拉刷新和上拉加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs is not passed on, so XML attributes set on this view never reach the inner list.
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// A missing or empty adapter counts as being at the top, so an empty list can still be
		// pulled to refresh.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mRefreshableView.getChildAt(0);
		// At item 0 the list is at its top only if the first child hasn't scrolled above the top
		// padding: with paddingTop 8, a top of 8 passes and a top of 0 fails. With no child laid
		// out yet the answer is false.
		return first != null && first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// With 20 items lastPosition is 19; the list is at its bottom only when item 19 is visible
		// and its bottom edge lies inside the bottom padding.
		int lastPosition = adapter.getCount() - 1;
		if (mRefreshableView.getLastVisiblePosition() < lastPosition) {
			return false;
		}
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return last != null
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
