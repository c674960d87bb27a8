/*
 * Lets the user pay for an order result handed over under the key "CreateOrderReault", either
 * through a bank payment flow or with the in-app balance. The bank path asks the order engine for
 * a value that is passed on as "tn" to UnionPayFragment. The balance path first requires a super
 * password on the logged-in user, then a group or amount check, then a password dialog. Confirming
 * that dialog calls payforEduo and opens PayResultFragment with the returned order number.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.CreateOrderReault;
import com.midaren.ui.BaseFragment;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_create_order_result)
public class CreateOrderResultFragment extends BaseFragment {

	@InitView(isCanClick = true, resId = R.id.bnav_rg_btn_location)
	ImageView ivPayEduo;

	@InitView(isCanClick = true, resId = R.id.bnav_rg_location_progress)
	ImageView ivPayUnion;

	private CreateOrderReault mOrderReault;

	@Override
	protected void init() {
		setTitle("支付订单");
		mOrderReault = (CreateOrderReault) getArguments().getSerializable(
				"CreateOrderReault");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnav_rg_btn_location:
			doPayEduo();
			break;
		case R.id.bnav_rg_location_progress:
			doPayUnion();
			break;
		default:
			break;
		}

	}

	private void doPayUnion() {

		mOrderEngine.payForBank(mOrderReault.getOrderId(),
				new DefaultEngineCallBack<String>(mActivity) {
					public void onRequestSucceed(String t) {
						Bundle bundle = new Bundle();
						bundle.putString("tn", t);
						changeContent(UnionPayFragment.class, false, bundle);
					};
				});
	}

	private void doPayEduo() {
		if (TextUtils.isEmpty(mAppContext.getLoginUser().getSuper_password())) {
			EduoUtils.showToast(mActivity, "您没有设置超级密码");
			// The return below keeps the payment from going on without a super password.
			changeContent(SetPaymentPasswordFragment.class);
			return;
		}
		// checkUser runs first, so a listed group skips the amount comparison. Otherwise payment
		// needs amount at least equal to deposit: 80 against 100 shows the top-up toast, and 100
		// against 100 goes on to the password dialog.
		if (checkUser() || mOrderReault.getAmount() >= mOrderReault.getDeposit()) {
			payForEduo();
		} else {
			EduoUtils.showToast(mActivity, "余额不足请充值");
		}
	}

	// Users in these groups may pay without the balance check
	private boolean checkUser() {
		String group_id = mAppContext.getLoginUser().getUser_group_id();
		boolean privileged = false;
		// A group id that is not an integer string, or is null, makes parseInt throw
		// NumberFormatException.
		switch (Integer.parseInt(group_id)) {
		case 2:
		case 3:
		case 4:
		case 15:
		case 21:
		case 22:
		case 25:
		case 27:
		case 31:
		case 32:
		case 34:
			privileged = true;
			break;
		default:
			break;
		}
		return privileged;
	}

	private void payForEduo() {
		View view = View.inflate(mActivity, R.layout.layout_password_input,
				null);
		final EditText etPassword = (EditText) view
				.findViewById(R.id.et_input_password);

		new AlertDialog.Builder(mActivity)
				.setTitle("请输入支付密码")
				.setView(view)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOrderEngine.payforEduo(mOrderReault.getOrderId(),
								etPassword.getText().toString().trim(),
								new DefaultEngineCallBack<String>(mActivity) {
									public void onRequestSucceed(String t) {
										Bundle bundle = new Bundle();
										bundle.putString("order_no", t);
										changeContent(PayResultFragment.class,
												false, bundle);
									};
								});
					}
				}).setPositiveButton("取消", null).create().show();
	}
}
