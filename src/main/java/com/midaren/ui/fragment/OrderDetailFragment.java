/*
 * Shows one rental order and lets the user act on it according to the order's state. The order
 * comes from the fragment arguments under "OrderInfo", or is fetched from mOrderEngine as the
 * current order when absent. initUI fills the car view, and initOrder turns the numeric order_stat
 * string into an OrderState that sets which operation, door, payment and rating views show. Each
 * click handler reads the state again from mOrderInfo before calling the engine. After an open or
 * lock command, mHandler fetches the current order again 5 seconds later, which replaces
 * mOrderInfo and redraws every view.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.zennorel.ZennoRel.R;
import com.midaren.entity.BaseEntity;
import com.midaren.entity.Order;
import com.midaren.entity.OrderInfo;
import com.midaren.entity.enums.OrderState;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.view.CarView;
import com.midaren.util.DateUtil;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.midaren.utils.MapUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.LogUtils;

/**
 * 订单详情
 */
@InitView(resId = R.layout.fragment_order_detail)
public class OrderDetailFragment extends BaseFragment {
	
	@InitView(resId = R.id.tv_order_detail_startTime)
	TextView tvOrderStartTime;
	@InitView(resId = R.id.tv_order_detail_endTime)
	TextView tvOrderEndTime;
	
	@InitView(resId = R.id.tv_order_detail_orderState)
	TextView tvOrderState;
	
	@InitView(resId = R.id.tv_order_detail_hint)
	TextView tvDoHint;
	
	/**
	 * Each view flagged isCanClick in this field list has a matching case in onClick, so adding a
	 * clickable view needs both the flag and a new case.
	 */
	@InitView(isCanClick = true,resId = R.id.tv_order_detail_cancelOrder)
	TextView tvCancelOrder;
	@InitView(isCanClick = true,resId = R.id.tv_order_detail_delayOrder)
	TextView tvDelayOrder;
	@InitView(isCanClick = true,resId = R.id.tv_order_detail_location)
	TextView tvCarLocation;
	
	@InitView(isCanClick = true,resId = R.id.iv_order_detail_ring)
	ImageView ivDoRing;
	@InitView(isCanClick = true,resId = R.id.iv_order_detail_openDoor)
	ImageView ivDoOpenDoor;
	@InitView(isCanClick = true,resId = R.id.iv_order_detail_lockDoor)
	ImageView ivDoCloseDoor;
	@InitView(isCanClick = true,resId = R.id.iv_order_detail_payEduo)
	ImageView ivPayEduo;
	@InitView(isCanClick = true,resId = R.id.iv_order_detail_payUnion)
	ImageView ivPayUnion;
	
	@InitView(isCanClick = true,resId = R.id.bt_order_detail_doCallCustomer)
	Button btDoCallCustomer;
	
	@InitView(resId = R.id.tv_order_detail_doPay)
	TextView tvDoPay;
	@InitView(resId = R.id.ll_order_detail_stateLine)
	LinearLayout llOrderStateLine;
	@InitView(resId = R.id.ll_order_detail_operate)
	LinearLayout llOrderOperate;
	
	@InitView(isCanClick = true,resId = R.id.bt_order_detail_doSendAssess)
	Button btDoSendAssess;
	@InitView(resId = R.id.et_order_detail_assessContent)
	EditText etOrderAssessContent;
	@InitView(resId = R.id.rb_order_detail_assessLv)
	RatingBar rbAssessLv;
	@InitView(resId = R.id.tv_order_detail_orderAssessTitle)
	TextView tvOrderAssessTitle;
	/**
	 * Five progress-step markers; initOrderState gives steps 1–2, 1–4 or 1–5 the highlighted
	 * background depending on the state.
	 */
	@InitView(resId = R.id.tv_order_detail_state1)
	TextView tvOrderState1;
	@InitView(resId = R.id.tv_order_detail_state2)
	TextView tvOrderState2;
	@InitView(resId = R.id.tv_order_detail_state3)
	TextView tvOrderState3;
	@InitView(resId = R.id.tv_order_detail_state4)
	TextView tvOrderState4;
	@InitView(resId = R.id.tv_order_detail_state5)
	TextView tvOrderState5;
	
	
	/**
	 * Null until the arguments or the first fetch supply it; every click handler reads it, and
	 * each successful fetch with a non-null result overwrites it.
	 */
	private OrderInfo mOrderInfo;
	
	
	@Override
	protected void init() {
		setTitle("订单详情");
		// Any Throwable here, such as a failed cast or missing arguments, is swallowed and leaves
		// mOrderInfo null, so the order is fetched from the server instead.
		try {
			mOrderInfo = (OrderInfo) getArguments().getSerializable("OrderInfo");
		} catch (Throwable e) {
		}
		if(mOrderInfo == null){
			dosearchCurrentOrder();
		}else{
			initUI();
		}
	}

	private void dosearchCurrentOrder() {
		// Only the success case is overridden here; a null result means there is no current order,
		// so the page closes and a toast explains why.
		mOrderEngine.getCurrentOrderAndCarInfo(new DefaultEngineCallBack<OrderInfo>(mActivity) {
			public void onRequestSucceed(OrderInfo t) {
				EduoUtils.dismisDialog();
				if(t != null){
					mOrderInfo = t;
					initUI();
					LogUtils.i(t.toString());
				}else{
					goBack();
					EduoUtils.showToast(mActivity, "当前您没有可用订单");
				}
			};
		});
	}

	private void initUI() {
		System.out.println(mOrderInfo.toString());
		// The holder binds the car views inside mRootView, and initCarView then fills them from
		// the order's car.
		CarView.CarHolder mCarHolder = new CarView.CarHolder(mRootView);
		CarView.initCarView(mActivity, mOrderInfo.getCar(), mCarHolder);
		initOrder(mOrderInfo);
	}

	private void initOrder(OrderInfo mOrderInfo) {
		Order mOrder = mOrderInfo.getOrder();
		tvOrderStartTime.setText(mOrder.getOrder_start_time());
		tvOrderEndTime.setText(mOrder.getOrder_end_time());
		
		
		
		// order_stat must be a numeric string, because Integer.parseInt throws
		// NumberFormatException otherwise; every handler below parses it the same way.
		OrderState info = OrderState.getOrderStateInfo(Integer.parseInt(mOrder.getOrder_stat()));
		if(info == OrderState.CANCEL || info == OrderState.COLOSE_DOOR || info == OrderState.BALANCE){
			llOrderOperate.setVisibility(View.GONE);
		}else{
			llOrderOperate.setVisibility(View.VISIBLE);
		}
		
		// In these states the door controls give way to the hint text; UNPAY then hides that hint
		// again in the next block, so this block must run first.
		if(info == OrderState.COLOSE_DOOR || info == OrderState.UNPAY || info == OrderState.PAY_OVERTIME || info == OrderState.BALANCE){
			ivDoCloseDoor.setVisibility(View.GONE);
			ivDoOpenDoor.setVisibility(View.GONE);
			ivDoRing.setVisibility(View.GONE);
			tvDoHint.setVisibility(View.VISIBLE);
		}else{
			tvDoHint.setVisibility(View.GONE);
			ivDoCloseDoor.setVisibility(View.VISIBLE);
			ivDoOpenDoor.setVisibility(View.VISIBLE);
			ivDoRing.setVisibility(View.VISIBLE);
		}
		
		// An unpaid order swaps the progress line for the two payment buttons and the pay label.
		if(info == OrderState.UNPAY){
			tvDoHint.setVisibility(View.GONE);
			
			llOrderStateLine.setVisibility(View.GONE);
			
			ivPayEduo.setVisibility(View.VISIBLE);
			ivPayUnion.setVisibility(View.VISIBLE);
			tvDoPay.setVisibility(View.VISIBLE);
		}else{
			ivPayEduo.setVisibility(View.GONE);
			ivPayUnion.setVisibility(View.GONE);
			tvDoPay.setVisibility(View.GONE);
			
			llOrderStateLine.setVisibility(View.VISIBLE);
		}
		
		// The rating bar, text box, title and send button show only once the order is settled
		// (BALANCE).
		if(info == OrderState.BALANCE){
			rbAssessLv.setVisibility(View.VISIBLE);
			etOrderAssessContent.setVisibility(View.VISIBLE);
			tvOrderAssessTitle.setVisibility(View.VISIBLE);
			btDoSendAssess.setVisibility(View.VISIBLE);
		}else{
			rbAssessLv.setVisibility(View.GONE);
			etOrderAssessContent.setVisibility(View.GONE);
			tvOrderAssessTitle.setVisibility(View.GONE);
			btDoSendAssess.setVisibility(View.GONE);
		}
		
		// This runs after the first test on the operation row and overrides it, so only
		// PAY_OVERTIME and BALANCE end with the row hidden; for example, CANCEL is hidden above
		// and shown again here.
		if(info == OrderState.PAY_OVERTIME || info == OrderState.BALANCE){
			llOrderOperate.setVisibility(View.GONE);
		}else{
			llOrderOperate.setVisibility(View.VISIBLE);
		}
		
		initOrderState(info);
		
	}

	private void initOrderState(OrderState info) {
		
		tvOrderState.setText(info.getStateMsg());
		// States not listed here leave the step backgrounds untouched; COLOSE_DOOR highlights four
		// steps and BALANCE highlights all five.
		if(info == OrderState.USING || info == OrderState.GIVE_OVERTIME || info == OrderState.WAIT_COLSE_DOOR){
			tvOrderState1.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			tvOrderState2.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
		}else if(info == OrderState.COLOSE_DOOR){
			tvOrderState1.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			tvOrderState2.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			tvOrderState3.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			tvOrderState4.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
		}else if(info == OrderState.BALANCE){
			tvOrderState1.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			tvOrderState2.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			tvOrderState3.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			tvOrderState4.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
			tvOrderState5.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_s);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids without a case fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.tv_order_detail_location:
			doNavigation();
			break;
		case R.id.tv_order_detail_delayOrder:
			doDelayOrder();
			break;
		case R.id.tv_order_detail_cancelOrder:
			doCancelOrder();
			break;
		case R.id.iv_order_detail_openDoor:
			doOpenDoor();
			break;
		case R.id.iv_order_detail_ring:
			doRing();
			break;
		case R.id.iv_order_detail_lockDoor:
			doLockDoor();
			break;
		case R.id.iv_order_detail_payEduo:
			doPayEduo();
			break;
		case R.id.iv_order_detail_payUnion:
			doPayUnion();
			break;
		case R.id.bt_order_detail_doSendAssess:
			doSendAssess();
			break;
		case R.id.bt_order_detail_doCallCustomer:
			doCallCustomer();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The rating is sent as text built by float concatenation, so 4.5 stars becomes "4.5" and 4
	 * becomes "4.0"; an empty comment is refused before any request is made.
	 */
	private void doSendAssess() {
		String content = etOrderAssessContent.getText().toString();
		float assessLv = rbAssessLv.getRating();
		if(TextUtils.isEmpty(content)){
			EduoUtils.showToast(mActivity, "请填写反馈内容");
		}else{
			mOrderEngine.submitEvaluate(mOrderInfo.getOrder().getOrder_no(),content,assessLv+"",
					new DefaultEngineCallBack<BaseEntity>(mActivity) {
						public void onRequestSucceed(BaseEntity t) {
							EduoUtils.showToast(mActivity, "您的反馈已提交, 感谢您的支持");
						}
			});
		}
		
	}

	private void doCallCustomer() {
		EduoUtils.callCustomerService(mActivity);
	}
	
	private void doNavigation(){
		// The user's position is stored as two ints, defaulting to 0, and converted with
		// MapUtils.convertLatLngE6ToLatLng; the car's coordinates are used as doubles without
		// conversion.
		int lat = mSharedPreferences.getInt("KEY_LAT", 0);
		int lng = mSharedPreferences.getInt("KEY_LNG", 0);
		LatLng startPoint = new LatLng(MapUtils.convertLatLngE6ToLatLng(lat),
				MapUtils.convertLatLngE6ToLatLng(lng));
		double carLat = mOrderInfo.getCar().getLat();
		double carLng = mOrderInfo.getCar().getLng();
		LatLng endPoint = new LatLng(carLat, carLng);
		// A null intent from EduoUtils.navi is shown to the user as the map app being missing; the
		// stored city defaults to the literal shown.
		Intent navi = EduoUtils.navi(mActivity,startPoint,endPoint,mSharedPreferences.getString("KEY_SELECT_CITY", "北京"));
		if(navi == null){
			EduoUtils.showToast(mActivity, "您没有安装百度地图, 请安装百度地图之后重试");
		}else{
			startActivity(navi);
		}
	}
	
	private void doPayUnion() {
		// The string returned on success is passed to UnionPayFragment under the bundle key "tn".
		mOrderEngine.payForBank(mOrderInfo.getOrder().getOrder_id(),new DefaultEngineCallBack<String>(mActivity) {
			@Override
			public void onRequestSucceed(String t) {
				Bundle bundle = new Bundle();
				bundle.putString("tn", t);
				changeContent(UnionPayFragment.class,false,bundle);
			}
		});
	}

	private void doPayEduo() {
		// Without a super password the user is sent to SetPaymentPasswordFragment and no dialog
		// opens.
		if(TextUtils.isEmpty(mAppContext.getLoginUser().getSuper_password())){
			EduoUtils.showToast(mActivity, "您没有设置超级密码");
			changeContent(SetPaymentPasswordFragment.class);
		}else{
			payForEduo();
		}
	}

	private void payForEduo() {
		final View view = View.inflate(mActivity, R.layout.layout_password_input, null);
		final EditText etPassword = (EditText) view.findViewById(R.id.et_input_password);
		// The negative button carries the confirm label and sends the trimmed password; the
		// positive button carries the cancel label and only closes the dialog. A successful
		// payment fetches the order again so the views leave the UNPAY layout.
		new AlertDialog.Builder(mActivity)
		.setTitle("请输入支付密码")
		.setView(view)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mOrderEngine.payforEduo(mOrderInfo.getOrder().getOrder_id(),etPassword.getText().toString().trim(), new DefaultEngineCallBack<String>(mActivity) {
					public void onRequestSucceed(String t) {
						EduoUtils.showToast(mActivity, "订单支付成功");
						dosearchCurrentOrder();
					};
				});
			}
		}).setPositiveButton("取消", null).create().show();
	}

	private void doDelayOrder() {
		// A settled order cannot be extended; other states are checked against the span between
		// the displayed start and end times.
		OrderState info = OrderState.getOrderStateInfo(Integer.parseInt(mOrderInfo.getOrder().getOrder_stat()));
		if(info == OrderState.BALANCE){
			EduoUtils.showToast(mActivity, info.getStateMsg()+"不能延长订单");
		}else{
			String end = tvOrderEndTime.getText().toString().trim();
			String start = tvOrderStartTime.getText().toString().trim();
			// Both times are parsed back from the text views with the pattern "yyyy-MM-dd HH:mm",
			// so the server's time strings must use that format.
			long endTime = DateUtil.parseDate(end, "yyyy-MM-dd HH:mm").getTime();
			long startTime = DateUtil.parseDate(start, "yyyy-MM-dd HH:mm").getTime();
			// 3×24×60×60×1000 = 259,200,000 ms, which still fits in an int. An order spanning
			// exactly 72 hours is refused, and one spanning 71 hours opens DelayOrderFragment with
			// the current OrderInfo.
			long days = 3*24*60*60*1000;
			if((endTime-startTime)>= days){
				EduoUtils.showToast(mActivity, "您的订单已达到最大订车时间");
			}else{
				Bundle bundle = new Bundle();
				bundle.putSerializable("OrderInfo", mOrderInfo);
				changeContent(DelayOrderFragment.class, true, bundle);
			}
		}
	}

	private void doCancelOrder() { 
		OrderState info = OrderState.getOrderStateInfo(Integer.parseInt(mOrderInfo.getOrder().getOrder_stat()));
		// Only RESERVE and UNPAY orders can be cancelled, and only after the confirm button is
		// pressed; on success the page closes.
		if(info == OrderState.RESERVE || info == OrderState.UNPAY){
			new AlertDialog.Builder(mActivity)
			.setTitle("您确定要取消订单吗?")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mOrderEngine.cancelOrder(mOrderInfo.getOrder().getOrder_id(),new DefaultEngineCallBack<Boolean>(mActivity) {
						public void onRequestSucceed(Boolean t) {
							EduoUtils.showToast(mActivity, "取消成功");
							goBack();
						};
					});
				}
			}).setPositiveButton("算了", null).create().show();
		}else{
			EduoUtils.showToast(mActivity, info.getStateMsg()+"状态下, 不能取消订单");
		}
	}
	
	private void doRing() {
		OrderState info = OrderState.getOrderStateInfo(Integer.parseInt(mOrderInfo.getOrder().getOrder_stat()));
		// Ringing is refused in these states; otherwise checkCanRingCar decides from the order
		// start time and the car's coordinates, and a false result is reported with the distance
		// message.
		if(info == OrderState.UNPAY || info == OrderState.USING || info == OrderState.GIVE_OVERTIME){
			EduoUtils.showToast(mActivity, info.getStateMsg()+"状态下不能鸣笛");
		}else{
			boolean isCanRing = mOrderEngine.checkCanRingCar(mOrderInfo.getOrder().getOrder_start_time(),
					mOrderInfo.getCar().getLat(),mOrderInfo.getCar().getLng());
			if(isCanRing){
				mOrderEngine.twRingCar(new DefaultEngineCallBack<BaseEntity>(mActivity) {
					public void onRequestSucceed(BaseEntity t) {
						EduoUtils.showToast(mActivity, "鸣笛指令已发出, 请注意车辆变化");
					}
				});
			}else{
				EduoUtils.showToast(mActivity, "您距离车辆位置超过150米");
			}
		}
	}

	private void doOpenDoor() {
		OrderState info = OrderState.getOrderStateInfo(Integer.parseInt(mOrderInfo.getOrder().getOrder_stat()));
		if(info == OrderState.UNPAY || info == OrderState.USING || info == OrderState.GIVE_OVERTIME){
			EduoUtils.showToast(mActivity, info.getStateMsg()+"状态下不能开门");
		}else{
			// The check uses only the order start time, and a false result is reported as the
			// order time not yet reached.
			boolean isCanOpen = mOrderEngine.checkCanOpenDoor(mOrderInfo.getOrder().getOrder_start_time());
			if(isCanOpen){
				mOrderEngine.twOpenDoor(new DefaultEngineCallBack<BaseEntity>(mActivity) {
					public void onRequestSucceed(BaseEntity t) {
						EduoUtils.showToast(mActivity, "开门指令已发出, 请注意车辆变化");
					}
				});
				// The operation row is hidden as soon as the command is sent, before any response
				// arrives, and the 5-second message then redraws the views from a fresh fetch.
				llOrderOperate.setVisibility(View.GONE);
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}else{
				EduoUtils.showToast(mActivity, "订单时间未到");
			}
		}
	}

	private void doLockDoor() {
		OrderState info = OrderState.getOrderStateInfo(Integer.parseInt(mOrderInfo.getOrder().getOrder_stat()));
		// Locking is accepted only while the car is in use, overdue or waiting to be locked, and
		// it schedules the same 5-second reload as opening.
		if(info == OrderState.GIVE_OVERTIME || info == OrderState.USING || info == OrderState.WAIT_COLSE_DOOR){
			mOrderEngine.closeDoor(new DefaultEngineCallBack<BaseEntity>(mActivity) {
				public void onRequestSucceed(BaseEntity t) {
					EduoUtils.showToast(mActivity, "锁门请求已发出, 请注意车辆变化");
				}
			});
			mHandler.sendEmptyMessageDelayed(0, 5000);
		}else{
			EduoUtils.showToast(mActivity, info.getStateMsg()+"状态下不能锁门");
		}
	}
	
	// Reloads the current order a while after a door command was sent
	Handler mHandler = new Handler(){
		// The message content is ignored, so any message sent to this handler, including the
		// what=0 messages posted by both door handlers, triggers a full fetch and redraw.
		@Override
		public void handleMessage(Message msg) {
			dosearchCurrentOrder();
		}
	};
}
