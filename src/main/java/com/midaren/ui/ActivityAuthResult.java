/*
 * Shows the logged-in user's real-name authentication status as four rows, each labelled approved
 * or not approved; tapping a row opens ActivityAuthWizard for that step. initUI registers
 * AuthInfoEntity records of types 0 to 3 with AuthInfoManager, then asks the server whether the
 * user has passed overall. On a pass every row is marked approved; otherwise requestNet asks for
 * the detailed breakdown. handleSuccess turns the approve_stat value into row states and sets the
 * matching manager entries to status 1. Without a login, the screen asks the user to log in and
 * closes.
 */
package com.midaren.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.business.AuthInfoManager;
import com.midaren.config.Consts;
import com.midaren.entity.AuthInfoEntity;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.util.DialogUtils;
import com.midaren.util.NetUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActivityAuthResult extends BaseActivity {

	private Button btnHome;
	private Button btnRequestAuth;

	private LinearLayout tr01;
	private LinearLayout tr02;
	private LinearLayout tr03;
	private LinearLayout tr04;
	private View tr01Line;
	private View tr02Line;
	private View tr03Line;
	private View tr04Line;

	private TextView tvTitle;
	private TextView tvDesc;
	private TextView tv01Result;
	private TextView tv02Result;
	private TextView tv03Result;
	private TextView tv04Result;

	/**
	 * Set true by handleSuccess for each row it finds approved, and false for each row it finds
	 * not approved.
	 */
	private boolean btnType01DisableClick = false;
	private boolean btnType02DisableClick = false;
	private boolean btnType03DisableClick = false;
	private boolean btnType04DisableClick = false;
	private int approveStat = 0;

	/**
	 * Maps a result TextView id to whether doSet last marked that row approved.
	 */
	private Map<Integer, Boolean> isDisableClick = new HashMap<Integer, Boolean>();

	private boolean isWaiting = false;
	private boolean isNet = false;

	private Handler mHandler = new Handler();
	boolean isFirst = true;
	/**
	 * These counts are static, so they outlive this activity instance and are shared by every
	 * instance; handleSuccess copies the last count here before recounting.
	 */
	private static   int previousApprovedCount;
	private static  int approvedCount;

	private Runnable runNet = new Runnable() {

		@Override
		public void run() {
			initUI();
		}
	};

	private static int count = 0;

	/**
	 * Posted three seconds after the status request is sent. Only a success callback sets isNet,
	 * so the message appears when no successful reply has arrived by then.
	 */
	private Runnable checkedNet = new Runnable() {

		@Override
		public void run() {
			if (!isNet) {
				UIUtil.showMsg(mAppContext, "网络异常， 获取不到信息");
			}
		}
	};

	private AuthInfoManager manager;

	private final static String FLAG_APPROVED = "已通过";
	private final static String FLAG_UNAPPROVED = "未通过";
	private final static String FLAG_WAITING = "待审核";

	@Override
	protected void initParas() {
		 setTitle("实名认证");
	}

	@Override
	protected void initWidgets() {
		manager = AuthInfoManager.getInstance(mAppContext);
		// When the user is not logged in, the layout is never inflated and every view field stays
		// null. regListener checks login again for that reason.
		if (mAppContext.isLogin()) {
			setContentView(R.layout.activity_auth_result);

			tvTitle = (TextView) findViewById(R.id.bnav_rg_remain_total_time);
			tvDesc = (TextView) findViewById(R.id.bnav_rg_zoom_and_fullview_panel);

			tv01Result = (TextView) findViewById(R.id.bnav_rg_btn_zoom_out);
			tv02Result = (TextView) findViewById(R.id.bnav_rg_zoom_line_right);
			tv03Result = (TextView) findViewById(R.id.bnav_rg_btn_net_refresh);
			tv04Result = (TextView) findViewById(R.id.bnav_rg_btn_its_switch);

			tr01 = (LinearLayout) findViewById(R.id.bnav_rg_btn_zoom_in);
			tr02 = (LinearLayout) findViewById(R.id.bnav_rg_btn_full_view);
			tr03 = (LinearLayout) findViewById(R.id.bnav_rg_btn_speed_set);
			tr04 = (LinearLayout) findViewById(R.id.bnav_rg_iv_netrefresh_newbie_close);
			tr01Line = findViewById(R.id.bnav_rg_zoom_line_left);
			tr02Line = findViewById(R.id.bnav_rg_btn_more);
			tr03Line = findViewById(R.id.bnav_rg_ll_net_refresh_newbie);
			tr04Line = findViewById(R.id.bnav_rg_map_scale_layout);

			btnHome = (Button) findViewById(R.id.bnav_rg_scale_indicator);
			btnRequestAuth = (Button) findViewById(R.id.bnav_rg_scale_title);
		} else {
			UIUtil.requestLogin(this);
			finish();
		}
	}

	@Override
	protected void regListener() {
		if (mAppContext.isLogin()) {
			tr01.setOnClickListener(this);
			tr02.setOnClickListener(this);
			tr03.setOnClickListener(this);
			tr04.setOnClickListener(this);
			btnHome.setOnClickListener(this);
			btnRequestAuth.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void initUI() {
		if (!NetUtil.checkNetWork(mAppContext)) {
			UIUtil.showMsg(mAppContext, "网络未连接");
		} else {
			isWaiting = false;
			if (mAppContext.isLogin()) {
				// The check is armed before the request goes out, so a reply that never comes
				// still produces the network message.
				mHandler.postDelayed(checkedNet, 3000);
				// 增加
				for (int i = 0; i < 4; i++) {
					// Later find(0) to find(3) calls dereference their results, so entities of
					// types 0 to 3 are added here before any reply can arrive, one per type on
					// each initUI call.
					AuthInfoEntity entity = new AuthInfoEntity();
					entity.setType(i);
					manager.add(entity);
				}

				String url = Consts.getBaseURL(this) + "/client/http/member.php";
				RequestParams params = new RequestParams();
				// This first query only asks whether the user has passed as a whole. The per-row
				// detail comes from the newGetIDInfo request in requestNet.
				params.add("item", "isPassApprove");
				client.get(url, params, new AppHttpResponseHandler(adapter,
						new HttpResponseCallBack() {

							@Override
							public boolean handleSuccess(int statusCode,
									Header[] headers, JSONObject jsonObject,
									int flagRequest) {
								isNet = true;
								Log.i("yidianzc", jsonObject.toString());
								// Only errno "2000" is acted on; any other code leaves the rows
								// unchanged. An ispass of 1 approves all four rows and manager
								// entries, and any other value asks for the detailed breakdown.
								if (null != jsonObject
										&& "2000".equals(jsonObject.optString(
												"errno", ""))) {
									JSONObject job = jsonObject.optJSONObject("content");
									boolean isPass = job.optInt("ispass") == 1;
									if (isPass) {
										approved(tv01Result);
										approved(tv02Result);
										approved(tv03Result);
										approved(tv04Result);
										manager.find(0).setStatus(1);
										manager.find(1).setStatus(1);
										manager.find(2).setStatus(1);
										manager.find(3).setStatus(1);

									} else {
										requestNet();
										adapter.dismissDialog();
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

			}
		}
	}

	@Override
	public void onClick(View v) {
		// One intent is built for every click, but only the four row cases start it. The "title"
		// extra carries the row index 0 to 3, matching the entity types added in initUI.
		Intent intent = new Intent(this, ActivityAuthWizard.class);
		switch (v.getId()) {
		case R.id.bnav_rg_btn_zoom_in:
			intent.putExtra("title", 0);
			startActivity(intent);
			break;

		case R.id.bnav_rg_btn_full_view:

			intent.putExtra("title", 1);
			startActivity(intent);
			break;

		case R.id.bnav_rg_btn_speed_set:
			intent.putExtra("title", 2);
			startActivity(intent);
			break;

		case R.id.bnav_rg_iv_netrefresh_newbie_close:
			intent.putExtra("title", 3);
			startActivity(intent);
			break;

		case R.id.bnav_rg_scale_title:
			doRequestAuth();
			break;
			
		case R.id.bnav_rg_scale_indicator:
			doClickHome();
			break;

		default:
			break;
		}
	}

	/**
	 * An id with no entry yields null, and unboxing it throws. The exception is caught and logged,
	 * so the method returns false.
	 */
	private boolean isDisableClicked(int id) {
		try {
			return isDisableClick.get(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void doAfterLogin() {
		initWidgets();
		regListener();
		initUI();
	}

	private void doRequestAuth(){
		redirectToWizard();
	}
	
	private void doClickHome(){
		
		// onBackPressed calls this instead of the default, so the back button also leads to
		// ActivityMainTest and closes this screen.
		UIUtil.redirect(ActivityAuthResult.this, ActivityMainTest.class, true);
		finish();
	}

	@Override
	public void onBackPressed() {
		doClickHome();
	}

	
	private void redirectToWizard(){
		// FLAG_ACTIVITY_SINGLE_TOP reuses an ActivityAuthWizard already on top of the task instead
		// of stacking a second one.
		UIUtil.redirect(this, ActivityAuthWizard.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}
	/**
	 * 请求网络
	 */
	private void requestNet() {
		// handleSuccess calls DialogUtils.dismisDialog as its first step.
		DialogUtils.showProgressDialog(ActivityAuthResult.this);
		mSharedPreferences.getString("KEY_PREF_AUTH_PARAM_KEY_PREFIX0", "");
		mSharedPreferences.getString("KEY_PREF_AUTH_PARAM_KEY_PREFIX1", "");
		mSharedPreferences.getString("KEY_PREF_AUTH_PARAM_KEY_PREFIX2", "");
		mSharedPreferences.getString("KEY_PREF_AUTH_PARAM_KEY_PREFIX3", "");
		String url = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "newGetIDInfo");
		client.get(url, params, defaultAppHttpResponseHandler);

	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {

		DialogUtils.dismisDialog();
		isNet = true;
		// optInt returns 0 when errno is missing, so such a reply only reaches the OK branch if
		// ResultObj.OK is 0; otherwise it falls to the default branch.
		int errno = jsonObject.optInt("errno");
		String errstr = jsonObject.optString("errstr");

		AuthInfoManager manager = AuthInfoManager.getInstance(mAppContext);
		Log.i("yidianzc", "auth : " + jsonObject.toString());
		switch (errno) {
		case ResultObj.OK:
			JSONObject cont = jsonObject
					.optJSONObject("content");
			// When head is 1, approve_stat decides the outcome. A value of 0 marks every row not
			// approved and shows the request button; 15 or 31 approves all four rows. Any other
			// value is split per row by AuthInfoManager.getTypeStatus. When head is not 1, nothing
			// changes and true is returned after the switch.
			approveStat = cont.optInt("approve_stat");
			if (cont.optInt("head") == 1) {
                if (approveStat==0){
                    tvTitle.setText("未通过实名认证");
                    btnRequestAuth.setVisibility(View.VISIBLE);
                    unApproved(tv01Result);
                    unApproved(tv02Result);
                    unApproved(tv03Result);
                    unApproved(tv04Result);
                }else  if (approveStat == 15||approveStat == 31) {
					tvTitle.setText("已通过实名认证");

					btnRequestAuth.setVisibility(View.GONE);
					approved(tv01Result);
					approved(tv02Result);
					approved(tv03Result);
					approved(tv04Result);

					btnType01DisableClick = true;
					btnType02DisableClick = true;
					btnType03DisableClick = true;
					btnType04DisableClick = true;
					manager.find(0).setStatus(1);
					manager.find(1).setStatus(1);
					manager.find(2).setStatus(1);
					manager.find(3).setStatus(1);
                    return true;
				} else {
					tvTitle.setText("未通过实名认证");
                    // Key 0 (TYPE_A) drives row 01 and key 3 (TYPE_D) drives row 04. All four
                    // keys must be present, because get returns null for a missing key and
                    // unboxing null throws.
                    HashMap<Integer,Integer> hm = AuthInfoManager.getTypeStatus(approveStat);
                    // approvedCount is rebuilt from zero on each reply. Example: values 1, 0, 1, 0
                    // for keys 0, 1, 2, 3 approve rows 01 and 03, giving approvedCount 2.
                    previousApprovedCount = approvedCount;
					 approvedCount = 0;
                    // All rows are reset to not approved first, so a row that an earlier reply
                    // approved but this one does not is shown as not approved.
                    unApproved(tv01Result);
                    unApproved(tv02Result);
                    unApproved(tv03Result);
                    unApproved(tv04Result);
                    // For each key, a value of 0 leaves the row not approved with its flag false.
                    // Any other value approves the row, counts it and sets that entity's status to
                    // 1.
                    if (hm.get(0)==0){
                        btnType01DisableClick = false;
                    }else{
                        btnType01DisableClick = true;
                        approved(tv01Result);
						approvedCount ++;
                        manager.find(0).setStatus(1);
                    }
                    if (hm.get(1)==0){
                        btnType02DisableClick = false;
                    }else{
                        btnType02DisableClick = true;
                        approved(tv02Result);
						approvedCount ++;
                        manager.find(1).setStatus(1);
                    }
                    if (hm.get(2)==0){
                        btnType03DisableClick = false;
                    }else{
                        btnType03DisableClick = true;
                        approved(tv03Result);
						approvedCount ++;
                        manager.find(2).setStatus(1);
                    }
                    if (hm.get(3)==0){
                        btnType04DisableClick = false;
                    }else{
                        btnType04DisableClick = true;
                        approved(tv04Result);
						approvedCount ++;
                        manager.find(3).setStatus(1);
                    }

                    return true;
				}
			}

			break;
		// Errno 4199 is treated as fully approved, but only the label texts are set here rather
		// than going through approved. Colours and isDisableClick therefore keep their earlier
		// values.
		case 4199:
			tvTitle.setText("已通过实名认证");

			btnRequestAuth.setVisibility(View.GONE);
			tv01Result.setText(FLAG_APPROVED);
			tv02Result.setText(FLAG_APPROVED);
			tv03Result.setText(FLAG_APPROVED);
			tv04Result.setText(FLAG_APPROVED);
			btnType01DisableClick = true;
			btnType02DisableClick = true;
			btnType03DisableClick = true;
			btnType04DisableClick = true;
			manager.find(0).setStatus(1);
			manager.find(1).setStatus(1);
			manager.find(2).setStatus(1);
			manager.find(3).setStatus(1);
			break;
		default:
			// Any other errno shows the server's errstr both in the description view and as a long
			// toast.
			tvDesc.setText(errstr);
			UIUtil.showMsg(this, errstr, Toast.LENGTH_LONG);

			break;
		}

		return true;
	}

	/**
	 * parseColor reads eight hex digits as alpha, red, green and blue, so approvedColor has alpha
	 * 0x33 out of 0xFF and is mostly transparent. The six-digit unApprovedColor is opaque.
	 */
	int approvedColor = Color.parseColor("#33252526");
	int unApprovedColor = Color.parseColor("#3EB0E6");

	private void approved(TextView tv) {
		doSet(tv, FLAG_APPROVED, true);
	}

	private void waiting(TextView tv) {
		doSet(tv, FLAG_WAITING, false);
	}

	private void unApproved(TextView tv) {
		doSet(tv, FLAG_UNAPPROVED, false);
	}

	/**
	 * Sets the label's text and colour and records the approval in isDisableClick under the
	 * TextView's id. The divider is picked by matching that same id against the row layout ids;
	 * when none matches, v stays null and no background is set.
	 */
	private void doSet(TextView tv, String text, boolean isApproved) {
		tv.setText(text);
		tv.setTextColor(isApproved ? approvedColor : unApprovedColor);
		isDisableClick.put(tv.getId(), isApproved);
		View v = null;
		switch (tv.getId()) {

		case R.id.bnav_rg_btn_zoom_in:
			v = tr01Line;
			break;

		case R.id.bnav_rg_btn_full_view:
			v = tr02Line;
			break;

		case R.id.bnav_rg_btn_speed_set:
			v = tr03Line;
			break;

		case R.id.bnav_rg_iv_netrefresh_newbie_close:
			v = tr04Line;
			break;

		default:
			break;
		}

		if (v != null) {
			v.setBackgroundColor(isApproved ? approvedColor : unApprovedColor);
		}
	}

}
