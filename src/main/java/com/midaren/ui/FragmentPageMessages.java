/*
 * Shows the signed-in user's message list in a pull-to-refresh list. initUI either sends the user
 * to log in or calls requestNet. requestNet shows the shared PublicProvider.messages array when it
 * holds entries, or else fetches up to 50 messages from the member endpoint. handleSuccess stores
 * the fetched array back into that cache and passes it to updatelv_view, which builds a new
 * MessagesAdapter. A pull sets isFrensh so that requestNet skips the cache once, and the touch
 * listener tells the list whether it is at its top.
 */
package com.midaren.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.adapters.MessagesAdapter;
import com.midaren.ui.base.BaseFragment;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.DialogUtils;
import com.midaren.util.UIUtil;
import com.midaren.widget.MyCusListView;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPageMessages extends BaseFragment{
	private LinearLayout lin_Info_,lin_Content_;
	private RelativeLayout rl_Content_;
	private MyCusListView lv_view;
	/**
	 * Set by a pull-to-refresh to force one network fetch; requestNet clears it before sending, so
	 * the next call goes back to the cache.
	 */
	private boolean isFrensh;
	private MessagesAdapter mMessagesAdapter;
	@Override
	protected void initParas() {
		super.initParas();
	}
	/**
	 * Sent as the show_num request parameter, so it is kept as a string.
	 */
	private static final String MSG_NUMBER_PER_PAGE = "50";

	@Override
	protected void initWidgets(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.frag_page_messages,null);
		lin_Content_ = (LinearLayout) mRootView.findViewById(R.id.lin_Content_);
		rl_Content_ = (RelativeLayout) mRootView.findViewById(R.id.rl_Content_);
		lin_Info_ = (LinearLayout) mRootView.findViewById(R.id.lin_Info_);
		lv_view = (MyCusListView) mRootView.findViewById(R.id.lv_view);
	}

	@Override
	public void onStart() {
		super.onStart();
		// initUI runs on every later onStart, so coming back to this tab reuses the cached list instead
		// of fetching it again; the first start's initUI already ran in onActivityCreated.
		if (mStarted) {
			initUI();
		}
		mStarted = true;
	}

	private boolean mStarted;

	@Override
	protected void initUI() {
		// When logged out, the login screen is requested and the host is told to change its UI;
		// the cast throws ClassCastException if the host is not ActivityMainTest.
		if (mAppContext.isLogin())
			requestNet();
		else{
			UIUtil.requestLogin((Activity) mContext);
			((ActivityMainTest)mContext).changeUI();
		}

	}
	@Override
	protected void regListener() {
		lv_view.setOnRefreshListener(new MyCusListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				isFrensh = true;
				requestNet();
				// Closes the pull indicator after 3000 ms whether or not a reply has come;
				// handleSuccess closes it sooner when a reply arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_view.onRefreshFinished();
					}
				}, 3000);
			}
		});

		lv_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// Until a list with messages loads there is no adapter, and the empty list is at
					// its top, so a pull can still reload it. The touch is consumed because the
					// method returns true.
					boolean isStart = mMessagesAdapter == null || mMessagesAdapter.itemPosition <= 25;
					lv_view.doTouch(event, isStart);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}
	private void requestNet() {
		lin_Content_.setVisibility(View.GONE);
		rl_Content_.setVisibility(View.VISIBLE);
		// The cache is used only when it holds at least one message and no pull is pending; a
		// cached array of length 0 leads to a fetch.
		if(PublicProvider.messages!=null&&PublicProvider.messages.length()!=0&&!isFrensh)
			updatelv_view(PublicProvider.messages);
		else{
			isFrensh = false;
			DialogUtils.showProgressDialog((Activity) mContext);
			String url = Consts.getBaseURL(mContext) + "/client/http/member.php";
			RequestParams params = new RequestParams();
			params.add("item", "getMsgList");// 取出消息记录操作
			params.add("show_num", MSG_NUMBER_PER_PAGE);// 消息数目
			client.get(url, params, defaultAppHttpResponseHandler);
		}
	}
	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		DialogUtils.dismisDialog();
		try {
			// Called first, so the pull indicator stops even when the parsing below throws.
			lv_view.onRefreshFinished();
			int err = jsonObject.getInt("errno");
			String errstr = jsonObject.getString("errstr");
			if (err == ResultObj.OK) {
				// A missing content object or pagination key throws a JSONException, which is
				// caught below and shows the exception message instead of the list; the pagination
				// values are read but never kept.
				JSONObject jscontent = jsonObject.getJSONObject("content");
				// 分页字段须存在，否则按错误处理
				jscontent.getString("countNum");
				jscontent.getString("CurPage");// 当前页号
				jscontent.getInt("countPage");
				// optJSONArray gives null when infoDate is absent or is not an array; the cache
				// then keeps its old value and only a notice is shown.
				JSONArray infoDate = jscontent.optJSONArray("infoDate");
				if (infoDate != null){
					PublicProvider.messages = infoDate;
					updatelv_view(infoDate);
				}else{
					UIUtil.showMsg(mContext, "您目前没有消息");
				}
			} else {
				UIUtil.showMsg(mContext,"发生错误，错误信息是：" + errstr);
			}
		} catch (Exception e) {
			UIUtil.showMsg(mContext, "发生错误，错误信息是：" + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}
	@Override
	public boolean handleFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable, int flagRequest) {
		DialogUtils.dismisDialog();
		return super.handleFailure(statusCode, headers, responseString,
				throwable, flagRequest);
	}
	/**
	 * Does nothing when logged out. An empty array only shows lin_Info_ and leaves any earlier
	 * adapter in place. Otherwise a new adapter replaces the old one, and the touch listener reads
	 * itemPosition from that new adapter.
	 */
	protected void updatelv_view(JSONArray infoDate) {
		if(mAppContext.isLogin()){
			if(infoDate.length()==0)
				lin_Info_.setVisibility(View.VISIBLE);
			else{
				lin_Info_.setVisibility(View.GONE);
				lv_view.setVisibility(View.VISIBLE);
				mMessagesAdapter = new MessagesAdapter(infoDate, mContext);
				lv_view.setAdapter(mMessagesAdapter);
			}
		}	
	}
	
}
