/*
 * Shows one rental order and lets the user act on it: see its car, cancel or extend it, pay, open
 * or lock the door, sound the horn, rate the trip and call customer service. The order JSON comes
 * from the "json" intent extra, or, when "isRequestNet" is true, from a request sent after
 * start-up that fills json and calls initUI again. initUI shows or hides each area according to
 * the order's "order_stat". Most requests share defaultAppHttpResponseHandler: a flag is set on it
 * before each call, and handleSuccess routes the reply by that flag. Door and horn commands go in
 * two rounds, first a recheck of the user's available car, then the command itself.
 */
package com.midaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.entity.EnumOrderStatus;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.ImageUtils;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.widget.IntervalBar;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrderDetail extends BaseActivity {

	/**
	 * Background colour given to a step box when setStepActive marks it active.
	 */
	private static final int BG_STATUS_ACTIVE = 0xFF67BEE2;
	/**
	 * Range passed to UIUtil.checkDistance before the horn command is sent.
	 */
	private static final double DISTANCE_RANGE = 150.0;
	/**
	 * Flags for HTTP requests. Each is set on the shared handler just before a call, and
	 * handleSuccess compares the reply's flag against them, so every flag used that way needs its
	 * own value.
	 */
	private static final int FLAG_RECHECK_AVAILABLE_CAR_FOR_OPEN_CAR = 0x004;
	private static final int FLAG_CLOSE_DOOR = 0x006;
	private static final int FLAG_OPEN_DOOR = 0x005;
	private static final int FLAG_RING = 0x007;
	private static final int FLAG_REQUEST_CANCEL_ORDER = 0x003;
	private static final int FLAG_RECHECK_AVAILABLE_CAR_FOR_RING = 0x008;
	/**
	 * Request code for the bank payment screen; onActivityResult matches on it, so it is not used
	 * as an HTTP flag.
	 */
	private static final int FLAG_REQUEST_UNION_PAY = 0x009;
	private static final int FLAG_SUBMIT_EVALUATE = 10;
	/**
	 * Request code checked in onActivityResult; on RESULT_OK it clicks the cancel button again.
	 */
	private static final int FLAG_REQUEST_SET_SUPER_PWD = 11;

	/** 请求api, 获取取消订单的费用 */
	private static final int FLAG_REQUEST_CANCEL_ORDER_COMMISSION = 0x002;
	/**
	 * Flag for the car detail request made by requestCarInfo, answered in handleGetCarInfo.
	 */
	private static final int FLAG_REQUEST_CAR_INFO = 0x001;
	/**
	 * Only doCancelOrder sets this to true, and every successful reply clears it. While it is
	 * true, handleFailure shows the "cannot cancel" message.
	 */
	private Boolean isClickCancel = false;
	/**
	 * The "content" object of the latest successful car detail reply.
	 */
	private JSONObject cont;
	private EditText etOrderEvaluate;
	private RelativeLayout rlOrderEvaluateTitle;
	private RatingBar ratingBar;
	private LinearLayout linOrderEvaluate;
	private Button btnSubmitEvaluate;
	private TextView tvOrderStartTime, tvPosition, tvOrderEndTime;
	private LinearLayout linCarInfo;
	private RelativeLayout rlCarPosition;
	private ImageView ivCarImg;
	private TextView tvDistance;

	/**
	 * The order being shown. Every init* method and click handler reads it, so it must be set
	 * before initUI takes its local branch.
	 */
	private JSONObject json;
	private RelativeLayout rlOrderOperation;
	private LinearLayout linCarOperation;
	private Button btnCancelOrder;
	private Button btnModifyOrder;
	private ImageButton btnOpenTheDoor;
	private ImageButton btnLockTheDoor;
	private ImageButton btnRing;
	private LinearLayout linPay;

	private TextView tvBrand;
	private TextView tvLimitDay;
	private TextView tvGearBox;
	private TextView tvMilePrice;
	private TextView tvHourPrice;
	private TextView tvAddress;

	private RelativeLayout rlOrderStatusTitle;
	private TextView tvOrderStatusTitle;
	private LinearLayout linOrderStatus;
	private RelativeLayout rlStatus01;
	private RelativeLayout rlStatus02;
	private RelativeLayout rlStatus05;
	private RelativeLayout rlStatus03;
	private RelativeLayout rlStatus04;
	private TextView tvStatus02Title;
	private TextView tvStatus03Title;
	private TextView tvStatus04Title;
	private TextView tvStatus05Title;
	/**
	 * Step boxes and step titles both hold five entries in the order of steps 01 to 05. The arrow
	 * array holds four, because only a step that has a later step carries an arrow.
	 */
	private RelativeLayout[] rlStatusArray = null;
	private TextView[] tvStatusTitleArray = null;
	private ImageView[] ivStatusArrowArray = null;
	private TextView tvStatus01Title;

	private Button btnCustomerService;

	private ImageView ivStatusArrow02;

	private ImageView ivStatusArrow04;

	private ImageView ivStatusArrow03;

	private ImageView ivStatusArrow05;

	private ImageButton btnEduoPay;

	private ImageButton btnBankUnionPay;

	/**
	 * Flag for the start-up order fetch in handleNet. handleSuccess checks it last.
	 */
	private int FLAG_GET_AVAILABLE_CAR = 10000;

	/**
	 * True while the order still has to be fetched. handleSuccess sets it to false before calling
	 * initUI again, so the second pass takes the local branch.
	 */
	private boolean isRequestNet;

	@Override
	protected void initParas() {
		// When the order is to be fetched, the "json" extra is not parsed and json stays null
		// until handleSuccess fills it.
		String strJson = getIntent().getStringExtra("json");
		isRequestNet = getIntent().getBooleanExtra("isRequestNet", false);
		if (!isRequestNet) {
			try {
				json = new JSONObject(strJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initWidgets() {
		// The layout must be set before any findViewById below, or each lookup finds nothing.
		setContentView(R.layout.activity_order_detail_new);
		tvOrderStartTime = (TextView) findViewById(R.id.tv_Order_Start_Time);
		tvOrderEndTime = (TextView) findViewById(R.id.tvOrderEndTime);
		rlCarPosition = (RelativeLayout) findViewById(R.id.rlCarPosition);
		linCarInfo = (LinearLayout) findViewById(R.id.linCarInfo);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
		ivCarImg = (ImageView) findViewById(R.id.ivCarImg);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvBrand = (TextView) findViewById(R.id.tv_Brand);
		tvGearBox = (TextView) findViewById(R.id.tv_Gear_Box);
		tvLimitDay = (TextView) findViewById(R.id.tv_Limit_Day);
		tvHourPrice = (TextView) findViewById(R.id.tv_Hour_Price);
		tvMilePrice = (TextView) findViewById(R.id.tv_Mile_Price);
		tvAddress = (TextView) findViewById(R.id.tv_Address);
		// The interval bar in this layout is always hidden on this screen.
		IntervalBar intervalBar = (IntervalBar) findViewById(R.id.intervalBar);
		intervalBar.setVisibility(View.GONE);
		rlOrderOperation = (RelativeLayout) findViewById(R.id.rlOrderOperation_);
		linCarOperation = (LinearLayout) findViewById(R.id.linCarOperation_);
		btnCancelOrder = (Button) findViewById(R.id.btn_Cancel_Order);
		btnModifyOrder = (Button) findViewById(R.id.btn_Modify_Order);
		btnOpenTheDoor = (ImageButton) findViewById(R.id.btn_Open_The_Door);
		btnLockTheDoor = (ImageButton) findViewById(R.id.btn_Lock_The_Door);
		btnRing = (ImageButton) findViewById(R.id.btn_Ring);
		// Each car control icon is decoded from its drawable and scaled by 1.10 through
		// ImageUtils.zoomBitmap before it is set on its button.
		btnOpenTheDoor.setImageBitmap(ImageUtils.zoomBitmap(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.open_nor), 1.10f));
		btnLockTheDoor.setImageBitmap(ImageUtils.zoomBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.lock_nol),
				1.10f));
		btnRing.setImageBitmap(ImageUtils.zoomBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.sound_nol),
				1.10f));
		linPay = (LinearLayout) findViewById(R.id.linPay);
		btnEduoPay = (ImageButton) findViewById(R.id.btn_Eduo_Pay_);
		btnBankUnionPay = (ImageButton) findViewById(R.id.btn_Bank_Union_Pay_);
		rlOrderStatusTitle = (RelativeLayout) findViewById(R.id.rlOrderStatusTitle);
		tvOrderStatusTitle = (TextView) findViewById(R.id.tvOrderStatusTitle);
		linOrderStatus = (LinearLayout) findViewById(R.id.linOrderStatus);
		rlStatus01 = (RelativeLayout) findViewById(R.id.rlStatus01);
		tvStatus01Title = (TextView) findViewById(R.id.tvStatus01Title);
		rlStatus02 = (RelativeLayout) findViewById(R.id.rlStatus02);
		ivStatusArrow02 = (ImageView) findViewById(R.id.ivStatusArrow02);
		tvStatus02Title = (TextView) findViewById(R.id.tvStatusTitle02);
		rlStatus03 = (RelativeLayout) findViewById(R.id.rlStatus03);
		ivStatusArrow03 = (ImageView) findViewById(R.id.ivStatusArrow03);
		tvStatus03Title = (TextView) findViewById(R.id.tvStatusTitle03);
		rlStatus04 = (RelativeLayout) findViewById(R.id.rlStatus04);
		ivStatusArrow04 = (ImageView) findViewById(R.id.ivStatusArrow04);
		tvStatus04Title = (TextView) findViewById(R.id.tvStatusTitle04);
		rlStatus05 = (RelativeLayout) findViewById(R.id.rlStatus05);
		ivStatusArrow05 = (ImageView) findViewById(R.id.ivStatusArrow05);
		tvStatus05Title = (TextView) findViewById(R.id.tvStatusTitle05);
		// Array position is the step index used by setStepActive: index 0 is rlStatus01 and index
		// 4 is rlStatus05. The arrow at index i follows step i.
		rlStatusArray = new RelativeLayout[] { rlStatus01, rlStatus02,
				rlStatus03, rlStatus04, rlStatus05 };
		tvStatusTitleArray = new TextView[] { tvStatus01Title, tvStatus02Title,
				tvStatus03Title, tvStatus04Title, tvStatus05Title };
		ivStatusArrowArray = new ImageView[] { ivStatusArrow02, ivStatusArrow03,
				ivStatusArrow04, ivStatusArrow05 };
		// The description view is looked up by an id from the com.baidu.navisdk resources.
		// initDescArea shows it only for STATE8.
		tvDesc = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_zoom_and_fullview_panel);
		rlOrderEvaluateTitle = (RelativeLayout) findViewById(R.id.rlOrderEvaluateTitle);
		linOrderEvaluate = (LinearLayout) findViewById(R.id.linOrderEvaluate);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		etOrderEvaluate = (EditText) findViewById(R.id.etOrderEvaluate);
		btnSubmitEvaluate = (Button) findViewById(R.id.btnSubmitEvaluate);
		btnCustomerService = (Button) findViewById(R.id.btn_Customer_Service_);
	}

	@Override
	protected void regListener() {
		// Every clickable view reports to onClick, which picks its handler by view id.
		tvPosition.setOnClickListener(this);
		btnCancelOrder.setOnClickListener(this);
		btnModifyOrder.setOnClickListener(this);
		btnOpenTheDoor.setOnClickListener(this);
		btnLockTheDoor.setOnClickListener(this);
		btnRing.setOnClickListener(this);
		btnEduoPay.setOnClickListener(this);
		btnBankUnionPay.setOnClickListener(this);
		btnSubmitEvaluate.setOnClickListener(this);
		btnCustomerService.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		if (isRequestNet) {
			// On the network path, handleNet is posted to a Handler on the current thread's
			// looper, so the request starts after the current call returns. The reply then brings
			// control back here through handleSuccess.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					handleNet();
				}
			});
		} else {
			// The title is the prefix 订单ID followed by the order's "order_no".
			setTitle("订单ID " + JsonUtil.tryToString(json, "order_no"));
			tvOrderStartTime.setText(JsonUtil.tryToString(json,
					"order_start_time"));
			tvOrderEndTime.setText(JsonUtil.tryToString(json, "order_end_time"));
			// The status line is HTML: a blue label, then the order_stat title from
			// EnumOrderStatus.getDisplayTitle in red.
			tvOrderStatusTitle.setText(Html
					.fromHtml("<font color='#3EB0E6' >订单状态："
							+ "</font><font color='#e63e3e' >"
							+ EnumOrderStatus.getDisplayTitle(json
									.optInt("order_stat")) + "</font>"));
			// Each init method reads order_stat by itself and shows or hides its own area.
			// initCarInfoArea also starts the car detail request.
			initCarInfoArea();
			initCarOperationArea();
			initPaymentArea();
			initOrderStatusBar();
			initOrderEvaluateArea();
			initDescArea();
		}
	}

	private void handleNet() {
		// Asks member.php for the user's current order with item getCurrentOrderAndCarInfo. The
		// reply comes back under FLAG_GET_AVAILABLE_CAR, and handleSuccess turns its "content"
		// into json.
		String url = Consts.getBaseURL(this) + "/client/http/member.php";
		adapter.showdialog();
		RequestParams params = new RequestParams();
		params.add("item", "getCurrentOrderAndCarInfo");
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_GET_AVAILABLE_CAR);
		client.get(url, params, defaultAppHttpResponseHandler);
	}

	private TextView tvDesc;

	private void initCarInfoArea() {
		int order_stat = json.optInt("order_stat");
		// optInt yields 0 when "order_stat" is missing, so such an order is compared as status 0.
		// The car area is shown for STATE0, 1, 2, 3 and 5, and only then is its data requested, so
		// handleGetCarInfo fills these views only while they are visible.
		if (order_stat == EnumOrderStatus.STATE0.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE1.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE2.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE3.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE5.getEnumCode()) {
			rlCarPosition.setVisibility(View.VISIBLE);
			linCarInfo.setVisibility(View.VISIBLE);
			requestCarInfo();
		} else {
			rlCarPosition.setVisibility(View.GONE);
			linCarInfo.setVisibility(View.GONE);
		}
	}

	private void initCarOperationArea() {
		int order_stat = json.optInt("order_stat");
		// The door and horn row appears only for STATE1 to STATE3. The cancel and extend row is
		// hidden for STATE4, STATE5 and STATE9. For example, STATE2 shows both rows, while STATE5
		// hides both.
		if (order_stat == EnumOrderStatus.STATE1.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE2.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE3.getEnumCode()) {
			linCarOperation.setVisibility(View.VISIBLE);
		} else {
			linCarOperation.setVisibility(View.GONE);
		}
		if (order_stat == EnumOrderStatus.STATE4.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE9.getEnumCode() || order_stat == EnumOrderStatus.STATE5.getEnumCode()) {
			rlOrderOperation.setVisibility(View.GONE);
		} else {
			rlOrderOperation.setVisibility(View.VISIBLE);
		}
	}

	private void initDescArea() {
		int order_stat = json.optInt("order_stat");
		// The description text appears only for STATE8.
		if (order_stat == EnumOrderStatus.STATE8.getEnumCode()) {
			tvDesc.setVisibility(View.VISIBLE);
		} else {
			tvDesc.setVisibility(View.GONE);
		}
	}

	private void initOrderEvaluateArea() {
		int order_stat = json.optInt("order_stat");
		// The rating title and rating form appear only for STATE9, so a review can be submitted
		// only for orders in that status.
		if (order_stat == EnumOrderStatus.STATE9.getEnumCode()) {
			rlOrderEvaluateTitle.setVisibility(View.VISIBLE);
			linOrderEvaluate.setVisibility(View.VISIBLE);
		} else {
			rlOrderEvaluateTitle.setVisibility(View.GONE);
			linOrderEvaluate.setVisibility(View.GONE);
		}
	}

	private void initPaymentArea() {
		int order_stat = json.optInt("order_stat");
		// Payment buttons appear only for STATE0.
		if (order_stat == EnumOrderStatus.STATE0.getEnumCode()) {
			linPay.setVisibility(View.VISIBLE);
		} else {
			linPay.setVisibility(View.GONE);
		}
	}

	private void initOrderStatusBar() {
		int order_stat = json.optInt("order_stat");
		// The bar is shown only for STATE2, 3, 6, 8 and 9. The switch below matches order_stat
		// against literal numbers, so which steps light depends on those enum codes having the
		// same values. For example, 8 lights steps 0 to 3 and greys step 4, while 9 lights all
		// five.
		if (order_stat == EnumOrderStatus.STATE2.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE3.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE6.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE8.getEnumCode()
				|| order_stat == EnumOrderStatus.STATE9.getEnumCode()) {
			switch (order_stat) {
			case 0:
				setStepActive(0, false);
				setStepActive(1, false);
				setStepActive(2, false);
				setStepActive(3, false);
				setStepActive(4, false);
				break;
			case 1:
				setStepActive(0, false);
				setStepActive(1, false);
				setStepActive(2, false);
				setStepActive(3, false);
				setStepActive(4, false);
				break;
			case 2:
				setStepActive(0, true);
				setStepActive(1, true);
				setStepActive(2, false);
				setStepActive(3, false);
				setStepActive(4, false);
				break;
			case 3:
				setStepActive(0, true);
				setStepActive(1, true);
				setStepActive(2, false);
				setStepActive(3, false);
				setStepActive(4, false);
				break;
			case 4:
				linOrderStatus.setVisibility(View.GONE);
				break;
			case 5:
				linOrderStatus.setVisibility(View.GONE);
				break;
			case 6:
				setStepActive(0, true);
				setStepActive(1, true);
				setStepActive(2, false);
				setStepActive(3, false);
				setStepActive(4, false);
				break;
			case 8:
				setStepActive(0, true);
				setStepActive(1, true);
				setStepActive(2, true);
				setStepActive(3, true);
				setStepActive(4, false);
				break;
			case 9:
				setStepActive(0, true);
				setStepActive(1, true);
				setStepActive(2, true);
				setStepActive(3, true);
				setStepActive(4, true);
				break;

			default:
				break;
			}
		} else {
			linOrderStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * 步骤激活与反激活
	 *
	 * @param index
	 *            - 步骤所处的序号
	 * @param isActive
	 *            - 激活标志
	 */
	@SuppressWarnings("deprecation")
	private void setStepActive(int index, boolean isActive) {
		// index runs from 0 to 4. The arrow with the same index is recoloured as well, except
		// after the last step, which has no arrow. An index outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException.
		if (isActive) {
			rlStatusArray[index].setBackgroundColor(BG_STATUS_ACTIVE);
			tvStatusTitleArray[index].setTextColor(getResources().getColor(
					R.color.white));
			if (index != rlStatusArray.length - 1) {
				ivStatusArrowArray[index]
						.setBackgroundResource(R.drawable.img_status_arrow_blue);
			}
		} else {
			// An inactive step gets a drawable from the com.baidu.navisdk resources as its
			// background and grey text.
			rlStatusArray[index].setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview);
			tvStatusTitleArray[index].setTextColor(getResources().getColor(
					R.color.gray));
			if (index != rlStatusArray.length - 1) {
				ivStatusArrowArray[index]
						.setBackgroundResource(R.drawable.img_status_arrow_gray);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views with no case here are ignored.
		switch (v.getId()) {
		case R.id.tvPosition:
			doClickPosition();
			break;
		case R.id.btn_Cancel_Order:
			doClickBtnCancelOrder();
			break;
		case R.id.btn_Modify_Order:
			doClickBtnModifyOrder();
			break;
		case R.id.btn_Open_The_Door:
			doClickBtnOpenTheDoor();
			break;
		case R.id.btn_Ring:
			doClickBtnRing();
			break;
		case R.id.btn_Lock_The_Door:
			doClickBtnLockTheDoor();
			break;
		case R.id.btn_Eduo_Pay_:
			doClickBtnPayEduo();
			break;
		case R.id.btn_Bank_Union_Pay_:
			doClickBtnPayUnionBank();
			break;
		case R.id.btnSubmitEvaluate:
			doClickBtnSubmitEvaluate();
			break;
		case R.id.btn_Customer_Service_:
			doClickBtnCustomerService();
			break;
		default:
			break;
		}
	}

	private void doClickPosition() {
		// The shared car list is replaced with a fresh array each time. The request asks for the
		// car whose id is the order's "park_id".
		PublicProvider.jsonCarList = new JSONArray();
		try {
			String cid = json.optString("park_id");
			adapter.showdialog();
			RequestParams params = new RequestParams();
			params.add("item", "getCarInfoAndOrderTime");
			params.add("car_id", cid);
			client.get(urlPublicApi, params,
					new AppHttpResponseHandler(adapter,
							new HttpResponseCallBack() {

								@Override
								public boolean handleSuccess(int statusCode,
										Header[] headers,
										JSONObject jsonObject,
										int flagRequest) {
									String errno = jsonObject.optString("errno");
									// Only errno "2000" is handled. In that case the reply's
									// content takes slot 0 of the shared list, the map is opened
									// with isFindCar false, and the dialog is closed. Any other
									// reply does nothing in this callback.
									if ("2000".equals(errno)) {
										JSONObject content = jsonObject
												.optJSONObject("content");
										try {
											PublicProvider.jsonCarList
													.put(0, content);
											PublicProvider.isFindCar = false;
											UIUtil.redirect(
													ActivityOrderDetail.this,
													ActivityBaiduMap.class);
											adapter.dismissDialog();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									return false;
								}

								@Override
								public boolean handleFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable, int flagRequest) {
									return false;
								}
							}));
			// The order itself is placed in slot 0 as soon as the request is sent. A successful
			// reply later overwrites that slot.
			PublicProvider.jsonCarList.put(0, json);// keep in memory
			Log.i("yidianzc", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doClickBtnCancelOrder() {
		int order_stat = json.optInt("order_stat");
		// Cancellation is refused with a message for STATE2, 3, 6 and 8. In every other status,
		// the fee is fetched first, and the order is cancelled only after the user confirms the
		// fee dialog.
		if (order_stat == EnumOrderStatus.STATE2.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE2.getEnumTitle() + " 不能取消订单");
		} else if (order_stat == EnumOrderStatus.STATE3.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE3.getEnumTitle() + " 不能取消订单");
		} else if (order_stat == EnumOrderStatus.STATE6.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE6.getEnumTitle() + " 不能取消订单");
		} else if (order_stat == EnumOrderStatus.STATE8.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE8.getEnumTitle() + " 不能取消订单");
		} else {
			requestCancelOrderCommission();
		}
	}

	private void doClickBtnModifyOrder() {
		int order_stat = json.optInt("order_stat");
		// Extending is refused for STATE4, 8 and 9. Otherwise the whole order goes to
		// ActivityModifyOrder as the "json" extra string.
		if (order_stat == EnumOrderStatus.STATE4.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE4.getEnumTitle() + " 不能延长订单");
		} else if (order_stat == EnumOrderStatus.STATE8.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE8.getEnumTitle() + " 不能延长订单");
		} else if (order_stat == EnumOrderStatus.STATE9.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE9.getEnumTitle() + " 不能延长订单");
		} else {
			Bundle extras = new Bundle();
			extras.putString("json", json.toString());
			UIUtil.redirect(this, ActivityModifyOrder.class, extras);
		}
	}

	private void doClickBtnOpenTheDoor() {
		int order_stat = json.optInt("order_stat");
		// Opening is refused for STATE8, 5 and 0, and also before the start time according to
		// UIUtil.checkOrderTime. After that, the available car is checked again, and the actual
		// twOpenDoor command is sent from handleRecheckAvailableCarForOpenCar.
		if (order_stat == EnumOrderStatus.STATE8.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE8.getEnumTitle() + " 不能开门");
		} else if (order_stat == EnumOrderStatus.STATE5.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE5.getEnumTitle() + " 不能开门");
		} else if (order_stat == EnumOrderStatus.STATE0.getEnumCode()) {
			UIUtil.showMsg(mAppContext, EnumOrderStatus.STATE0.getEnumTitle() + " 不能开门");
		} else {
			String startTime = JsonUtil.tryToString(json, "order_start_time");
			if (!UIUtil.checkOrderTime(startTime)) {
				UIUtil.showMsg(mAppContext, "订单时间未到, 不可操作. 订单开始时间为 : " + startTime);
			} else {
				adapter.showdialog();
				RequestParams params = new RequestParams();
				params.add("item", "getUserAvailableCar");
				defaultAppHttpResponseHandler
						.setFlagRequest(FLAG_RECHECK_AVAILABLE_CAR_FOR_OPEN_CAR);
				client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
			}
		}
	}

	private void doClickBtnLockTheDoor() {
		// Locking sends closeDoor directly, without checking status or time and without showing
		// the loading dialog.
		RequestParams params = new RequestParams();
		params.add("item", "closeDoor");
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_CLOSE_DOOR);
		client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
	}

	private void doClickBtnRing() {
		// Only the start time is checked here. Order, time and distance checks on the server reply
		// happen in handleRecheckAvailableCarForRing before twRingCar is sent.
		String startTime = JsonUtil.tryToString(json, "order_start_time");
		if (!UIUtil.checkOrderTime(startTime)) {
			UIUtil.showMsg(mAppContext, "订单时间未到, 不可操作. 订单开始时间为 : " + startTime);
		} else {
			RequestParams params = new RequestParams();
			params.add("item", "getUserAvailableCar");
			defaultAppHttpResponseHandler
					.setFlagRequest(FLAG_RECHECK_AVAILABLE_CAR_FOR_RING);
			client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
		}
	}

	private void doClickBtnPayEduo() {
		Bundle extras = new Bundle();
		// Only the order's "order_id" goes to the payment screen.
		extras.putString("order_id", JsonUtil.tryToString(json, "order_id"));
		UIUtil.redirect(this, ActivityPaymentEduo.class, extras);
	}

	private void doClickBtnPayUnionBank() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityPaymentUnionBank.class);
		intent.putExtra("order_id", JsonUtil.tryToString(json, "order_id"));
		// Started for a result so that onActivityResult can recognise the reply by
		// FLAG_REQUEST_UNION_PAY.
		startActivityForResult(intent, FLAG_REQUEST_UNION_PAY);
	}

	private void doClickBtnSubmitEvaluate() {
		adapter.showdialog();
		float rating = ratingBar.getRating();
		RequestParams params = new RequestParams();
		params.add("item", "submitEvaluate");
		params.add("order_no", JsonUtil.tryToString(json, "order_no"));
		// The float rating is turned into a string and passed through UIUtil.tryToInteger before
		// it is sent. For example, a rating of 4.0 first becomes "4.0".
		params.add("level", String.valueOf(UIUtil.tryToInteger(String.valueOf(rating))));
		params.add("content", UIUtil.tryToString(etOrderEvaluate));
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_SUBMIT_EVALUATE);
		client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
	}

	private void doClickBtnCustomerService() {
		UIUtil.callCustomerService(this);
	}

	private void requestCarInfo() {
		adapter.showdialog();
		RequestParams params = new RequestParams();
		// Car details come from the public API using the order's "car_id". The reply is handled by
		// handleGetCarInfo.
		params.add("item", "getFullCarInfoByCarId");
		params.add("car_id",
				JsonUtil.tryToString(json, "car_id"));
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_REQUEST_CAR_INFO);
		client.get(urlPublicApi, params, defaultAppHttpResponseHandler);
	}

	private void requestCancelOrderCommission() {
		RequestParams params = new RequestParams();
		// Asks only for the cancellation fee. No loading dialog is shown, and
		// handleGetCancelOrderCommission shows the fee for confirmation.
		params.add("item", "getCancelOrderCommission");
		params.add("order_id",
				JsonUtil.tryToString(json, "order_id"));
		defaultAppHttpResponseHandler
				.setFlagRequest(FLAG_REQUEST_CANCEL_ORDER_COMMISSION);
		client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
	}

	private void doCancelOrder() {
		// Set before sending, so that handleFailure shows the "cannot cancel" message if this
		// request fails.
		isClickCancel = true;
		RequestParams params = new RequestParams();
		params.add("item", "cancelWithoutSup");
		params.add("order_id",
				JsonUtil.tryToString(json, "order_id"));
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_REQUEST_CANCEL_ORDER);
		client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		// Any successful reply clears the cancel marker, whatever its flag. A null body, or a flag
		// not listed below, produces no action, but the method still returns true.
		isClickCancel = false;
		if (jsonObject != null) {
			if (flagRequest == FLAG_REQUEST_CAR_INFO) {
				handleGetCarInfo(jsonObject);
			} else if (flagRequest == FLAG_REQUEST_CANCEL_ORDER_COMMISSION) {
				handleGetCancelOrderCommission(jsonObject);
			} else if (flagRequest == FLAG_REQUEST_CANCEL_ORDER) {
				handleGetCancelOrder(jsonObject);
			} else if (flagRequest == FLAG_RECHECK_AVAILABLE_CAR_FOR_OPEN_CAR) {
				handleRecheckAvailableCarForOpenCar(jsonObject);
			} else if (flagRequest == FLAG_OPEN_DOOR) {
				handleOpenDoor(jsonObject);
			} else if (flagRequest == FLAG_CLOSE_DOOR) {
				handleCloseDoor(jsonObject);
			} else if (flagRequest == FLAG_RECHECK_AVAILABLE_CAR_FOR_RING) {
				handleRecheckAvailableCarForRing(jsonObject);
			} else if (flagRequest == FLAG_RING) {
				handleRing(jsonObject);
			} else if (flagRequest == FLAG_SUBMIT_EVALUATE) {
				handleSubmitEvaluate(jsonObject);
			} else if (flagRequest == FLAG_GET_AVAILABLE_CAR) {
				// The fetched order replaces json. initUI then fills the screen exactly as if the
				// order had come from the intent. A reply without an order (e.g. no current order)
				// shows its message and closes the screen.
				isRequestNet = false;
				json = jsonObject.optJSONObject("content");
				if (json == null) {
					UIUtil.showMsg(this, JsonUtil.tryToString(jsonObject, "errstr"));
					finish();
				} else {
					initUI();
				}
			}
		}
		return true;
	}

	@Override
	public boolean handleFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable, int flagRequest) {
		// The status code is printed, and the base class handles the failure after the optional
		// cancel message.
		System.out.println("ActivityOrderDetail.handleFailure() statusCode = "
				+ statusCode);

		if (isClickCancel) {
			UIUtil.showMsg(mAppContext, "操作失败, 该订单不能取消");
			isClickCancel = false;
		}
		return super.handleFailure(statusCode, headers, responseString, throwable, flagRequest);
	}

	private void handleSubmitEvaluate(JSONObject jsonObject) {
		// The reply body is not inspected. Any successful response is treated as a submitted
		// review, and the screen closes.
		UIUtil.showMsg(this, "您的评价已经提交，非常感谢");
		finish();
	}

	private void handleGetCarInfo(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr");
		// A reply without "errno" reads as 0 through optInt before it is compared with
		// ResultObj.OK. An OK reply without "content" closes the screen after a message.
		if (errno == ResultObj.OK) {
			cont = jsonObject.optJSONObject("content");
			if (cont == null) {
				UIUtil.showMsg(this, "数据异常，获取不到车辆信息");
				finish();
			} else {
				String brand = JsonUtil.tryToString(cont, "brand");
				JsonUtil.tryToString(cont, "city");
				jsonObject.optBoolean("followed");
				String gearbox = JsonUtil.tryToString(cont, "gearbox");
				String carImg = JsonUtil.tryToString(cont, "car_img");
				JsonUtil.tryToString(cont, "car_id");
				JSONObject price = cont.optJSONObject("price");
				String milePrice = JsonUtil.tryToString(price, "milePrice");
				String timePriceMax = JsonUtil.tryToString(price,
						"timePriceMax");
				String timePriceMin = JsonUtil.tryToString(price,
						"timePriceMin");
				JsonUtil.tryToString(cont, "model");
				String carName = JsonUtil.tryToString(cont, "name");
				String number = JsonUtil.tryToString(cont, "number");
				jsonObject.optJSONArray("orderTime");
				// Starts as "no restriction today". The first entry of the reply's "limit_day_new"
				// lists final digits, and a plate "number" ending in any of them changes the text.
				// For example, "A12345" with ["5","0"] matches "5".
				String limitDay = "今日不限行";
				JSONArray limit_day = jsonObject
						.optJSONArray("limit_day_new");
				if (limit_day != null && limit_day.length() > 0) {
					JSONObject joLimit;
					joLimit = limit_day.optJSONObject(0);
					JSONArray limitNumbers = joLimit.optJSONArray("number");
					for (int i = 0; i < limitNumbers.length(); i++) {
						String limitNumber = limitNumbers.optString(i);
						if (number.endsWith(limitNumber)) {
							limitDay = "今日限行";
							break;
						}
					}
				}
				String stationName = JsonUtil.tryToString(cont, "station");
				JsonUtil.tryToString(cont, "sid");
				JsonUtil.tryToString(cont, "status");
				String location = JsonUtil.tryToString(cont, "location");
				double distance = UIUtil
						.getDistance(mAppContext, cont.optJSONObject("position"));
				// Distance is worked out by UIUtil.getDistance from the car's "position" and
				// formatted by UIUtil.formatDistance.
				tvDistance.setText(UIUtil.formatDistance(distance));
				getCarImage(carImg);
				tvBrand.setText(brand + "  " + carName);
				tvLimitDay.setText(limitDay);
				tvGearBox.setText(gearbox);
				tvMilePrice.setText(Html.fromHtml("<font color=\"red\">"
						+ UIUtil.formatMoney(milePrice) + "</font>元/公里"));
				StringBuffer sb = new StringBuffer();
				// Equal minimum and maximum hourly prices show one red amount. Otherwise both are
				// shown, as in min~max; for example, "10" and "15" give 10~15 元/小时 after
				// formatMoney.
				if (timePriceMin.equals(timePriceMax)) {
					sb.append("<font color=\"red\">"
							+ UIUtil.formatMoney(timePriceMin) + "</font>");
				} else {
					sb.append("<font color=\"red\">"
							+ UIUtil.formatMoney(timePriceMin) + "</font>")
							.append("~").append(
									"<font color=\"red\">"
											+ UIUtil.formatMoney(timePriceMax)
											+ "</font>");
				}
				sb.append("元/小时");
				tvHourPrice.setText(Html.fromHtml(sb.toString()));
				// The address is the station name, followed by the location only when one is
				// given.
				if (TextUtils.isEmpty(location)) {
					tvAddress.setText(stationName);
				} else {
					tvAddress.setText(stationName + " " + location);
				}
			}
		} else {
			UIUtil.showMsg(this, errstr);
		}
	}

	private void getCarImage(final String imgurl) {
		// The image path from the reply is appended to the base URL under "/cp/".
		String imageUri = Consts.getBaseURL(this) + "/cp/" + imgurl;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The same navisdk drawable is used while loading, for an empty URI and on failure. The
		// image is cached in memory and on disk and drawn with corners of radius 20.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(20)// 设置成圆角图片
						).build();
		imageLoader.displayImage(imageUri, ivCarImg, options);
	}

	private void handleGetCancelOrderCommission(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr");
		if (errno == ResultObj.OK) {
			// The fee is the reply's "content", shown in the dialog title after formatMoney. The
			// positive button goes on to doCancelOrder.
			String commissionMoney = JsonUtil.tryToString(jsonObject, "content");
			LayoutInflater.from(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("取消费用为: " + UIUtil.formatMoney(commissionMoney) + "元");
			builder.setPositiveButton("立即取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doCancelOrder();
						}
					});
			builder.setNegativeButton("算了",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Before dismissing, the private "mShowing" field on the dialog's
								// superclass is set to true through reflection. Any exception is
								// printed, and the dialog stays open in that case.
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			UIUtil.showMsg(this, "取消订单失败, 原因 : " + errstr);
		}
	}

	private void handleGetCancelOrder(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr");
		System.out.println("ActivityOrderDetail.handleGetCancelOrder()");
		// On success, the main screen is opened and this screen is closed. On failure, the
		// server's errstr is shown.
		if (errno == ResultObj.OK) {
			UIUtil.showMsg(this, "取消订单成功");
			UIUtil.redirect(this, ActivityMainTest.class, true);
			finish();
		} else {
			UIUtil.showMsg(this, "取消订单失败, 原因 : " + errstr);
		}
	}

	private void handleRecheckAvailableCarForOpenCar(JSONObject jsonObject) {
		String startTime = JsonUtil.tryToString(json, "order_start_time");
		// Both the server's order check and the start time must pass. The "sent" message appears
		// right after the request goes out, before handleOpenDoor reports the reply.
		if (UIUtil.checkOrder(this, jsonObject)
				&& UIUtil.checkOrderTime(startTime)) {
			RequestParams params = new RequestParams();
			params.add("item", "twOpenDoor");
			defaultAppHttpResponseHandler.setFlagRequest(FLAG_OPEN_DOOR);
			client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
			UIUtil.showMsg(this, "开门请求已发送，请耐心等待");
		}
	}

	private void handleCloseDoor(JSONObject jsonObject) {
		// The door, lock and horn replies are not inspected. Each shows a fixed "processed"
		// message.
		UIUtil.showMsg(this, "关门请求已处理，请注意车辆变化");
	}

	private void handleOpenDoor(JSONObject jsonObject) {
		UIUtil.showMsg(this, "开门请求已处理，请注意车辆变化");
	}

	private void handleRing(JSONObject jsonObject) {
		UIUtil.showMsg(this, "鸣笛请求已处理，请注意车辆变化");
	}

	private void handleRecheckAvailableCarForRing(JSONObject jsonObject) {
		// The three checks short-circuit in order, so the distance check against DISTANCE_RANGE
		// runs only after the order and time checks pass.
		if ( // 判断又可用车时已经判断了订单时间
		UIUtil.checkOrder(this, jsonObject)
				&& UIUtil.checkTime(this, jsonObject)
				&& UIUtil.checkDistance(this, jsonObject, DISTANCE_RANGE)) {
			adapter.showdialog();
			RequestParams params = new RequestParams();
			params.add("item", "twRingCar");
			defaultAppHttpResponseHandler.setFlagRequest(FLAG_RING);
			client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
			UIUtil.showMsg(this, "鸣笛请求已发送，请留意相关车辆");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is acted on. For the bank payment code, the "result" extra is read, but
		// the screen does not change.
		if (RESULT_OK == resultCode) {
			if (FLAG_REQUEST_UNION_PAY == requestCode) {
				int result = data.getIntExtra("result", 0);
				switch (result) {
				case 0:
					break;

				default:
					break;
				}
			} else if (requestCode == FLAG_REQUEST_SET_SUPER_PWD) {
				// After the related screen returns OK, the cancel button is clicked again, so
				// doClickBtnCancelOrder runs with the current order.
				btnCancelOrder.performClick();
			}

		}
	}
}
