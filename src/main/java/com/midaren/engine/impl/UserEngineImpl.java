package com.midaren.engine.impl;

import android.util.Log;

import com.midaren.config.Consts;
import com.midaren.engine.UserEngine;
import com.midaren.util.AsynHttpUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserEngineImpl implements UserEngine {
	
	protected AsynHttpUtils client = AsynHttpUtils.getInstance();
	
	private String url = "http://www.autorental.example/client/http/public.php";
	
	@Override
	public void login(String userName, String password) {
		String params = "item=login"
				+"&user_name="+encode(userName)
				+"&password="+encode(password);
		client.sendPost(url, params, new AsynHttpUtils.HttpRequestCallBack(){

			@Override
			public void onSucceed(InputStream inStream) {
				String result=client.stream2String(inStream);
				Log.i(Consts.TAG, "login info : "+ result);
			}

			@Override
			public void onFailed(int errCode) {
				
			}
		});

	}

	// 对表单参数进行URL编码，null保持原样
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, Consts.CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
