/*
 * Collects free-text feedback and sends it through the user engine with the device maker and model
 * put in front of it.
 */
package com.midaren.ui.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.BaseFragment;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_feedback)
public class FeedbackFragment extends BaseFragment{
	
	@InitView(resId=R.id.bnav_rg_enlargeroadmap_layout)
	EditText etFeedbackContent;
	
	@InitView(isCanClick=true,resId=R.id.bnav_rg_enlargeroadmap_progress)
	Button btSendContent;
	
	@Override
	protected void init() {
		setTitle("用户反馈");
	}

	@Override
	public void onClick(View v) {
		String content = etFeedbackContent.getText().toString();
		// Only empty text is rejected; content made only of whitespace is sent.
		if(TextUtils.isEmpty(content)){
			EduoUtils.showToast(mActivity, "请输入内容");
		}else{
			
			// No callback is given, so the thanks toast and goBack follow at once, whatever the
			// outcome of the request.
			mUserEngine.feedback("android 手机 : "+ Build.MANUFACTURER 
					+ "  型号: "+Build.MODEL+"  \r\n"+ content, null);
			
			EduoUtils.showToast(mActivity, "感谢您的反馈");
			goBack();
		}
		
	}

}
