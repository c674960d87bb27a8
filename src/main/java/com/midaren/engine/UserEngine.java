package com.midaren.engine;

/**
 * 与服务器进行交互——用户相关
 */
public interface UserEngine {
	
	/**
	 * 登录请求
	 * @param userNamePhone
	 * @param password
	 */
	public void login(String userNamePhone, String password);
}
