/*
 * Shows the signed-in user's order history in a pull-to-refresh list and follows the same
 * cache-or-fetch flow as the messages page. requestNet uses PublicProvider.orders when it holds
 * entries and no pull is pending, or else fetches up to 100 orders starting at page 0 from the
 * member endpoint. handleSuccess stores any returned orders array in that cache and passes it to
 * updatelist_view. doAfterLogin runs initUI again.
 */
package com.midaren.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.adapters.OrdersAdapter;
import com.midaren.ui.base.BaseFragment;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.DialogUtils;
import com.midaren.util.UIUtil;
import com.midaren.widget.MyCusListView;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPageMyOrders extends BaseFragment {
	private LinearLayout line_Info, line_Content;
	private MyCusListView list_view;
	private RelativeLayout rel_Content;
	private OrdersAdapter mOrdersAdapter;
	/**
	 * Set by a pull and cleared only in handleSuccess, so after a failed fetch the next requestNet
	 * still skips the cache.
	 */
	private boolean isFrensh;

	@Override
	protected void initWidgets(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.frag_page_orders, null);
		line_Content = (LinearLayout) mRootView.findViewById(R.id.line_Content);
		rel_Content = (RelativeLayout) mRootView.findViewById(R.id.rel_Content);
		line_Info = (LinearLayout) mRootView.findViewById(R.id.line_Info);
		list_view = (MyCusListView) mRootView.findViewById(R.id.list_view);
		// Index -1 appends the temporary view after the existing children of line_Content.
		line_Content.addView(UIUtil.getTempView(getActivity()), -1);
	}

	@Override
	protected void initUI() {
		if (mAppContext.isLogin()) {
			// Visibility is switched here and only when logged in, unlike the messages page, which
			// switches it inside requestNet.
			line_Content.setVisibility(View.GONE);
			rel_Content.setVisibility(View.VISIBLE);
			requestNet();
		}
		else{
			UIUtil.requestLogin((Activity) mContext);
			((ActivityMainTest)mContext).changeUI();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// later starts show the list again; the first start's initUI already ran in onActivityCreated
		if (mStarted) {
			initUI();
		}
		mStarted = true;
	}

	private boolean mStarted;

	private void requestNet() {
		// The cache is used only when it is non-null, has at least one order and no pull is
		// pending.
		if (PublicProvider.orders != null && PublicProvider.orders.length() != 0&&!isFrensh)
			updatelist_view(PublicProvider.orders);
		else {
			DialogUtils.showProgressDialog((Activity) mContext);

			String url = Consts.getBaseURL(mContext)+ "/client/http/member.php";
			RequestParams params = new RequestParams();
			params.add("item", "getHistoryOrders");// 历史订单列表
			// Only the first page is asked for, holding up to 100 orders.
			params.add("start_page", "0");// 起始页号
			params.add("num", "100");// 单页请求个数
			client.get(url, params, defaultAppHttpResponseHandler);
		}
	}

	@Override
	protected void regListener() {
		list_view.setOnRefreshListener(new MyCusListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				isFrensh = true;
				requestNet();
				// Closes the pull indicator after 3000 ms even if no reply arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						list_view.onRefreshFinished();
					}
				}, 3000);
			}
		});
		
		list_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// Without an adapter (no orders shown yet) the list is at its top.
					boolean isStart = mOrdersAdapter == null || mOrdersAdapter.itemPosition <= 6;
					list_view.doTouch(event, isStart);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		DialogUtils.dismisDialog();
		isFrensh = false;
		list_view.onRefreshFinished();
		// errno is not checked here. Whatever orders array arrives is cached and shown; a reply
		// without content or orders (e.g. 4060, for which the handler has asked for the login)
		// changes nothing.
		JSONObject content = jsonObject.optJSONObject("content");
		if (content == null || content.optJSONArray("orders") == null)
			return true;
		JSONArray jsonDatas = content.optJSONArray("orders");
		// An empty array is still cached here, but requestNet treats an empty cache as missing and
		// fetches again.
		PublicProvider.orders = jsonDatas;
		updatelist_view(jsonDatas);
		return true;
	}

	@Override
	public boolean handleFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable, int flagRequest) {
		DialogUtils.dismisDialog();
		return super.handleFailure(statusCode, headers, responseString,
				throwable, flagRequest);
	}

	protected void updatelist_view(JSONArray jsonDatas) {
		if (mAppContext.isLogin()) {
			// Logs the whole array under a fixed tag on each update, whether it came from the
			// cache or from a fetch.
			Log.i("yidianzc", jsonDatas.toString());
			// An empty array only shows line_Info and keeps any earlier adapter and its
			// itemPosition.
			if (jsonDatas.length() == 0)
				line_Info.setVisibility(View.VISIBLE);
			else {
				line_Info.setVisibility(View.GONE);
				list_view.setVisibility(View.VISIBLE);
				mOrdersAdapter = new OrdersAdapter(jsonDatas, mContext);
				list_view.setAdapter(mOrdersAdapter);
			}
		}
	}
	
	@Override
	public void doAfterLogin() {
		// Runs the login check again and then loads the list through initUI.
		initUI();
	}
}
