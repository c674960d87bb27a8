/*
 * Holds the errno codes and the three key names of the server's JSON reply envelope, in which
 * errno OK (2000) marks success and errstr and content carry the message and the payload.
 */
package com.midaren.config;

public class ResultObj {
	/**
	 * （标准）包含
	 * <pre>{"errno":2000,"errstr":"success","content":[]}</pre>
	 */
	public static final int OK = 2000;
	
	//4xxx 用户相关错误
	public static final int PWD_ERROR = 4001;//密码错误
	public static final int MOBILE_HAS_BEEN_RESISTERED = 4002;//手机号已经注册
	public static final int NOT_LOGIN = 4060;
	
	//5xxx 服务端运行时错误
	public static final int SERVER_ERROR = 5000;
	
	
	public static final String TAG_ERRNO = "errno";
	public static final String TAG_ERRSTR = "errstr";
	public static final String TAG_CONTENT = "content";
}
