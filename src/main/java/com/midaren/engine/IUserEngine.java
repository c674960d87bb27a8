/*
 * Declares the account operations: registration, login and logout, login and payment passwords,
 * identity approval, invoices, feedback, messages, file upload, balance and top-up, consumption,
 * medals and violations. Every call except doLogout reports through an IEngineCallBack, so success
 * and failure come back asynchronously. doLogout takes no arguments and returns nothing, so a
 * caller gets no confirmation from it.
 */
package com.midaren.engine;

import com.midaren.entity.Auth;
import com.midaren.entity.BaseEntity;
import com.midaren.entity.Consume;
import com.midaren.entity.Invoice;
import com.midaren.entity.Medal;
import com.midaren.entity.Msg;
import com.midaren.entity.User;
import com.midaren.entity.Violate;
import com.torlalin.http.callback.IOnPregressChanged;

import java.io.File;
import java.util.List;

/**
 * Changing the login password and changing the payment password are separate calls, and the
 * payment password can also be reset with an SMS captcha instead of the old value.
 */
public interface IUserEngine extends IBaseEngine {

	/** 注册用户 */
	void registerUser(String userPhone, String password, String captcha, IEngineCallBack<User> callBack);

	/** 通过验证码重置支付密码 */
	void resetSuperPassword(String phoneNo, String captcha, IEngineCallBack<Boolean> callBack);

	/** 判断是否设置了超级密码 */
	void hasSetSuperPassword(IEngineCallBack<Boolean> callBack);

	/** 修改支付密码 */
	void modifySuperPassword(String oriVal, String newVal, IEngineCallBack<BaseEntity> callBack);

	/** 设置支付密码 */
	void setSuperPassword(String password, IEngineCallBack<BaseEntity> callBack);

	/** 上传实名认证 */
	void upApprove(String photo1, String photo2, String photo4, String photo5, IEngineCallBack<BaseEntity> callBack);

	/** 获取用户认证状态 */
	void getAuthState(IEngineCallBack<Auth> callBack);

	/** 申请开发票 */
	void askForInvoice(Invoice invoice, IEngineCallBack<BaseEntity> callBack);

	/** 获取发票信息 */
	void getInvoiceInfo(IEngineCallBack<BaseEntity> callBack);

	/** 意见反馈 */
	void feedback(String text, IEngineCallBack<BaseEntity> callBack);

	/**
	 * The message list is paged by index and size, while marking messages read and deleting them
	 * take an array of ids, so several messages are handled in one call.
	 */
	void getMsgList(int pageIndex, int pageSize, IEngineCallBack<List<Msg>> callBack);

	/** 更新用户信息 */
	void updateUserInfo(User user, IEngineCallBack<Boolean> callBack);

	/**
	 * Besides the final result, the upload reports progress through the given listener.
	 */
	void uploadFile(File file, IOnPregressChanged onPregressChanged, IEngineCallBack<BaseEntity> callBack);

	/** 设置消息已读 */
	void setMsgRead(String[] msg_id, IEngineCallBack<Boolean> callBack);

	/** 删除消息 */
	void deleteMsg(String[] msg_id, IEngineCallBack<Boolean> callBack);

	/** 发送注册验证码 */
	void getSmsCaptcha(String phone, IEngineCallBack<Boolean> callBack);

	/** 发送重置密码验证码 */
	void getSmsCaptcha(String phone, String type, IEngineCallBack<Boolean> callBack);

	/** 获取用户金钱账户信息 */
	void getCashAccount(IEngineCallBack<User> callBack);

	/** 获取用户登录信息 */
	void getUserInfo(IEngineCallBack<User> callBack);

	/** 执行登录 */
	void doLogin(String strAcount, String strPass, IEngineCallBack<User> callBack);

	/** 费用充值 */
	void cashAccountChargeReq(int count, IEngineCallBack<String> callBack);

	/** 退出登录 * */
	void doLogout();

	/** 检查手机号 */
	void checkPhone(String phone, IEngineCallBack<Boolean> callBack);

	/** 验证码找回密码 */
	void captchaFindpassword(String phone, String newPassword, String captcha, IEngineCallBack<Boolean> callBack);

	/** 获取消费明细 */
	void getConsumeDetail(IEngineCallBack<List<Consume>> callBack);

	/** 修改密码 */
	void modifyPassword(String oldPassword, String newPassword, IEngineCallBack<BaseEntity> callBack);

	/** 获取勋章列表 */
	void getMedalList(IEngineCallBack<List<Medal>> callBack);

	/**
	 * Violation records arrive as one list, like consumption details and medals, with no paging
	 * parameters.
	 */
	void getViolateInfo(IEngineCallBack<List<Violate>> callBack);

}
