/*
 * Shows an about screen with the app version and two buttons: one opens the configured website
 * address in a viewer and the other dials the service number. The two strings are read in
 * initParas and used later by initUI and onClick. The buttons are looked up in initWidgets, which
 * must run before regListener and initUI touch them.
 */
package com.midaren.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.AppContext;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.UIUtil;

public class ActivityAbout extends BaseActivity{

	private Button btnWebSite;
	private Button btnHotLine;
	private Button btnUpdate;
	private Button btnUploadErrorLog;
	private String strWebsite;
	private String strHotline;
	private TextView tvVersion;
	
	@Override
	protected void initParas() {
		strWebsite = getResources().getString(R.string.yidian_web_url);
		strHotline = getResources().getString(R.string.customer_service_number);
	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_about);
		
		tvVersion = (TextView) findViewById(R.id.bnav_rg_remain_total_dist);
		btnWebSite = (Button) findViewById(R.id.bnav_rg_gps);
		btnHotLine = (Button) findViewById(R.id.bnav_rg_ic_satelite_num);
		btnUpdate = (Button) findViewById(R.id.bnav_rg_ic_satelite_num_text);
		btnUploadErrorLog = (Button) findViewById(R.id.bnav_rg_remain_time);
		
		
		// The update and error-log buttons stay in the layout but are hidden, and no listener is
		// registered for them, so tapping their area does nothing.
		btnUpdate.setVisibility(View.INVISIBLE);
		btnUploadErrorLog.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void regListener() {
		btnWebSite.setOnClickListener(this);
		btnHotLine.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		setTitle("关于我们");
		// append keeps the label text from the layout and adds the address or number after it.
		btnWebSite.append(strWebsite);
		btnHotLine.append(strHotline);
		
		AppContext app = (AppContext) getApplicationContext();
		tvVersion.setText("当前版本   " + app.getPackageInfo().versionName);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch(v.getId()){
		case R.id.bnav_rg_gps:
			intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strWebsite));
			startActivity(intent);
			break;
			
		case R.id.bnav_rg_ic_satelite_num:
			UIUtil.tryToDial(this, strHotline);
			break;
			
			default:break;
		}
	}

}
