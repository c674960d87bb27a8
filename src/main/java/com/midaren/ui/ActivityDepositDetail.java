/*
 * Parses the deposit JSON passed as the "json" extra and shows the whole object as raw JSON text
 * in one TextView; this screen has no listeners of its own.
 */
package com.midaren.ui;

import android.view.View;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

// 保证金明细
public class ActivityDepositDetail extends BaseActivity {

	private TextView tvDesc;

	private JSONObject jsonDeposit;

	@Override
	protected void initParas() {
		String strJson = this.getIntent().getStringExtra("json");
		try {
			jsonDeposit = new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_deposit_detail);
		tvDesc = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_zoom_and_fullview_panel);
	}

	@Override
	protected void regListener() {

	}

	@Override
	protected void initUI() {
        // The text is the object's JSON string form, with no field-by-field formatting.
        tvDesc.setText(jsonDeposit.toString());
	}

	@Override
	public void onClick(View v) {
		// Clicks go straight to the base class handling.
		super.onClick(v);
	}
}
