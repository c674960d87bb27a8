/*
 * Screen shown after registration, with one button that opens the authentication result screen.
 * The home menu item calls UIUtil.redirect with a true flag to reach the main screen, then
 * finishes this screen.
 */
package com.midaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.UIUtil;

public class ActivityRegisterResult extends BaseActivity
{

	private  Button btn_Authentication_;
	private  TextView tv_Title_;
	private  TextView tv_Desc_;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
	protected void initParas()
	{
		Intent it = getIntent();
		String errStr = it.getStringExtra("");
	}

	protected void initWidgets(){

		setContentView(R.layout.activity_register_result);
		
		tv_Title_ = (TextView)findViewById(com.baidu.navisdk.R.id.bnav_rg_btn_location);
		tv_Desc_ = (TextView)findViewById(R.id.tv_Desc_);
		btn_Authentication_ = (Button)findViewById(R.id.btn_Authentication_);
		
		
	}
	protected void regListener(){
        btn_Authentication_.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.btn_Authentication_:
			UIUtil.redirect(ActivityRegisterResult.this, ActivityAuthResult.class);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			UIUtil.redirect(ActivityRegisterResult.this, ActivityMainTest.class, true);
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
