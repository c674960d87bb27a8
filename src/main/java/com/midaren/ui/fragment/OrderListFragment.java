/*
 * Shows the signed-in user's order history as a pull-to-refresh list, or a login view when no one
 * is signed in. init builds either state and runs again after login or logout. Pull-down clears
 * mOrderList and asks for page 0, and each pull-up asks for the next page of num orders through
 * doRefrence. Each answer is appended to mOrderList, which the adapter shows, and redrawing goes
 * through mHandler. Tapping an order opens OrderDetailFragment unless the order is cancelled.
 */
package com.midaren.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zennorel.ZennoRel.R;
import com.midaren.MainActivity;
import com.midaren.entity.OrderInfo;
import com.midaren.entity.enums.OrderState;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.adapter.OrderAdapter;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.midaren.utils.LoginView;
import com.torlalin.annotation.InitView;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshBase;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@InitView(resId = R.layout.fragment_list)
public class OrderListFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener<ListView> {

    @InitView(resId = R.id.prlv_list)
    PullToRefreshListView prlvList;

    @InitView(isCanClick = true, resId = R.id.bt_list_dorefrence)
    Button btDoRefrence;

    private OrderAdapter mOrderAdapter;
    private List<OrderInfo> mOrderList = new ArrayList<OrderInfo>();
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private View mLoginView;

    @Override
    protected void init() {
        MainActivity activity = (MainActivity) mActivity;
        activity.getSlidingMenu().setSlidingEnabled(true);

        isFirst = true;
        // The logged-in branch removes any login view added by an earlier run of init, since
        // doAfterLogin calls init again on the same root view.
        if (mAppContext.isLogin()) {
            ((ViewGroup) mRootView).removeView(mLoginView);
            prlvList.setVisibility(View.VISIBLE);
            prlvList.setOnRefreshListener(this);
            prlvList.setAdapter(null);
            prlvList.setPullLoadEnabled(true);
            prlvList.doPullRefreshing(true, getResources().getInteger(R.integer.fragment_change_duration));
            // The adapter is built over mOrderList, the same list doRefrence appends to and
            // pull-down clears.
            mOrderAdapter = new OrderAdapter(mAppContext, mOrderList);
            prlvList.setAdapter(mOrderAdapter);
            mOnItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent,
                                        final View view, final int position, final long id) {
                    // position indexes mOrderList directly, so the tapped row and the list must
                    // stay in step; doRefrence turns clicks off while the list can change.
                    final OrderInfo mOrderInfo = mOrderList.get(position);
                    // The raw order_stat string is parsed to an int and mapped to an OrderState.
                    // Only CANCEL blocks the detail screen and shows a toast instead.
                    if (OrderState.CANCEL == OrderState.getOrderStateInfo(Integer.parseInt(mOrderInfo.getOrder().getOrder_stat()))) {
                        EduoUtils.showToast(mActivity, "该订单已取消");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("OrderInfo", mOrderInfo);
                        changeContent(OrderDetailFragment.class, true, bundle);
                    }
                }
            };
            prlvList.setOnItemClickListener(mOnItemClickListener);
        } else {
            // The login view is kept in mLoginView so a later init, after the user logs in, can
            // take it out of the root again.
            View view = LoginView.getLoginView(mAppContext, MainFragment.class.getName());
            ((ViewGroup) mRootView).addView(view);
            mLoginView = view;
            prlvList.setVisibility(View.GONE);
        }
    }

    @Override
    public int getTitleMode() {
        return TitleManager.TITLE_MODE_NONE;
    }

    /**
     * mPage is the next page number to request. Each pull-down or pull-up uses it and then
     * advances it, and a failure sets it back.
     */
    int mPage = 0;
    /**
     * Page size. A page shorter than this means the server has no more orders.
     */
    final int num = 10;

    boolean isFirst = false;

    /**
     * Item clicks are turned off while a request is in flight and turned back on when it answers,
     * because mOrderList may be cleared or growing meanwhile.
     */
    private void doRefrence(int page) {
        prlvList.setOnItemClickListener(null);

        mOrderEngine.getHistoryOrders(page, num, new DefaultEngineCallBack<List<OrderInfo>>(mActivity, false) {
            @Override
            public void onRequestSucceed(List<OrderInfo> orders) {
                // A success hides the retry button and ends both pull animations, whichever one
                // started the request.
                btDoRefrence.setVisibility(View.GONE);
                prlvList.onPullDownRefreshComplete();
                prlvList.onPullUpRefreshComplete();
                prlvList.setOnItemClickListener(mOnItemClickListener);
                prlvList.setVisibility(View.VISIBLE);
                if (orders != null && orders.size() > 0) {
                    mOrderList.addAll(orders);
                    // For example, 7 orders on a page is fewer than 10, so they are appended and
                    // pull-up loading is switched off.
                    if (orders.size() < num) {
                        prlvList.setPullLoadEnabled(false);
                    }
                } else {
                    // An empty page after earlier pages means everything is loaded. An empty first
                    // page hides the list and shows the retry button instead.
                    if (mOrderList.size() > 0) {
                        EduoUtils.showToast(mActivity, "已经加载完成了");
                        prlvList.setPullLoadEnabled(false);
                    } else {
                        prlvList.setVisibility(View.GONE);
                        btDoRefrence.setVisibility(View.VISIBLE);
                    }
                }
                // The adapter is told of the new data through mHandler on a later pass of the
                // message loop, not straight away.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int responseCode, String errMsg) {
                super.onFailure(responseCode, errMsg);
                prlvList.onPullDownRefreshComplete();
                prlvList.onPullUpRefreshComplete();
                prlvList.setOnItemClickListener(mOnItemClickListener);
                // the failed page is asked for again next time
                mPage = page;
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its what value, redraws the list from mOrderList.
            mOrderAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts at page 0 and drops the loaded orders. mPage++ requests page 0 and
        // leaves 1 for the next pull-up; pull-up loading is on again until a short page.
        mPage = 0;
        mOrderList.clear();
        mOrderAdapter.notifyDataSetChanged();
        prlvList.setPullLoadEnabled(true);
        doRefrence(mPage++);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        doRefrence(mPage++);
    }

    @Override
    protected void doAfterLogin() {
        init();
    }

    @Override
    protected void doAfterLogout() {
        init();
    }
}
