/*
 * Declares the hook that base screens run when a login-success broadcast arrives.
 */
package com.midaren.ui.base;

public interface AfterLoginCallBack{
	/**
	 * 在登录成功后，需要执行的代码放到doAfterLogin函数中。尤其是用户登录状态
	 * 依赖登录后进行判断现实的逻辑应该定义在此函数中。
	 * @see BaseActivity#onCreate(android.os.Bundle)
	 */
	void doAfterLogin();
}
