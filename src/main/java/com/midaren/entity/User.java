package com.midaren.entity;

/**
 * 用户信息。账户字段按同名键由引擎从getUserInfo的content填充；也作为本地数据库表保存登录信息。
 * 字段都用String(及boolean)，数据库以文本保存后可原样读回。
 */
public class User extends BaseEntity {
	private String accessToken;
	private String token_expire;
	private String uname;
	private String phone;
	private String true_name;
	private String sex;//"1"男 "0"女
	private String email;
	private String birthday;
	private String account_stat;//账户状态 0..4
	private String amount;//账户总额
	private String freeze_money;//冻结金额
	private String super_password;//非空表示已设置支付密码
	private String user_group_id;
	private boolean upload;
	private Auth auth;//实名认证状态

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getToken_expire() {
		return token_expire;
	}

	public void setToken_expire(String token_expire) {
		this.token_expire = token_expire;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPhone() {
		return phone;
	}

	public String getTrue_name() {
		return true_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAccount_stat() {
		return account_stat;
	}

	public String getAmount() {
		return amount;
	}

	public String getFreeze_money() {
		return freeze_money;
	}

	public String getSuper_password() {
		return super_password;
	}

	public void setSuper_password(String super_password) {
		this.super_password = super_password;
	}

	public String getUser_group_id() {
		return user_group_id;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public Auth getAuth() {
		return auth;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	/** 四项实名认证是否都已通过 */
	public boolean isPass() {
		return auth != null && auth.isPass();
	}
}
