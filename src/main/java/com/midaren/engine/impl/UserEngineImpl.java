/*
 * Sends the account requests (login, logout, registration, SMS captchas, passwords, profile,
 * verification photos, messages, charging and lists) and turns each JSON reply into entities for
 * the caller's IEngineCallBack. Each IUserEngine method fills the inherited params, posts it
 * through mClient to one of three endpoints, and supplies an EduoRequestCallback whose
 * handleSucceed builds the result with setObjValues, getContent or toList and hands it on with
 * callSucceed. Login and logout also keep the stored User row, the AUTO_LOGIN preference,
 * mAppContext and the login and logout broadcasts in step.
 */
package com.midaren.engine.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.midaren.Constant;
import com.midaren.config.Consts;
import com.midaren.config.ResultObj;
import com.midaren.engine.BaseEngine;
import com.midaren.engine.IEngineCallBack;
import com.midaren.engine.IUserEngine;
import com.midaren.engine.UserEngine;
import com.midaren.entity.Auth;
import com.midaren.entity.BaseEntity;
import com.midaren.entity.Consume;
import com.midaren.entity.Invoice;
import com.midaren.entity.Medal;
import com.midaren.entity.Msg;
import com.midaren.entity.User;
import com.midaren.entity.Violate;
import com.midaren.util.AsynHttpUtils;
import com.midaren.utils.EduoRequestCallback;
import com.torlalin.db.Selector;
import com.torlalin.http.RequestParam;
import com.torlalin.http.callback.IOnPregressChanged;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户相关的请求。login(UserEngine)经AsynHttpUtils发送；IUserEngine的方法与CarEngineImpl等一样经BaseEngine的mClient发送，
 * 请求的item和参数与Activity界面发给同一服务器的相同。
 */
public class UserEngineImpl extends BaseEngine implements UserEngine, IUserEngine {
	
	/**
	 * Only login uses this shared AsynHttpUtils instance; every other request goes through
	 * mClient.
	 */
	protected AsynHttpUtils client = AsynHttpUtils.getInstance();
	
	private String url = "https://www.autorental.example/client/http/public.php";
	
	@Override
	public void login(String userName, String password) {
		// The form body is built by hand, so every value passes through encode; a password "a b&c"
		// goes out as "a+b%26c" and can't split into extra fields.
		String params = "item=login"
				+"&user_name="+encode(userName)
				+"&password="+encode(password);
		client.sendPost(url, params, new AsynHttpUtils.HttpRequestCallBack(){

			@Override
			public void onSucceed(InputStream inStream) {
				// The reply is only logged: nothing is stored and no callback is told.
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
		// A null passed back here ends up concatenated as the text "null" in the form body.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, Consts.CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to the raw value isn't
			// expected to run.
			return value;
		}
	}

	/**
	 * Which of these three a method posts to decides which server script handles its item.
	 */
	private static final String PUBLIC_API = "https://www.carshare.example/client/http/public.php";
	private static final String MEMBER_API = "https://www.carshare.example/client/http/member.php";
	private static final String INDEX_API = "https://www.carshare.example/client/index.php";

	@Override
	public void doLogin(final String strAcount, String strPass, IEngineCallBack<User> callBack) {
		// Kept in the inherited mRequestCallBack field; registerUser's success handler calls
		// doLogin, which replaces that field with this login handler.
		mRequestCallBack = new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				JSONObject content = getContent(json, JSONObject.class);
				// accessToken、uname等按同名键填入
				User user = setObjValues(User.class, content);
				// 服务器没有用户名时以登录的手机号为用户名
				String uname = user.getUname();
				// Also treats the literal text "null" as a missing name.
				if (TextUtils.isEmpty(uname) || "null".equals(uname)) {
					user.setUname(strAcount);
				}
				JSONObject notice = content.optJSONObject("notice");
				// upload is true only when a notice object is present and its type is "0"; a
				// missing notice or any other type gives false.
				user.setUpload(notice != null && "0".equals(notice.optString("type")));

				// 保存登录信息，下次启动时由SplashFragment从数据库恢复
				mDbManager.delete(Selector.from(User.class));
				mDbManager.save(user);
				// The database row, the AUTO_LOGIN flag and mAppContext are all updated before the
				// broadcast and the caller's callback run.
				mAppContext.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit()
						.putBoolean(Constant.AUTO_LOGIN, true).commit();
				mAppContext.doLogin(user);
				mAppContext.sendBroadcast(new Intent(Constant.ACTION_LOGIN));
				callSucceed(user);
			}
		};
		// params is one shared field, so each method clears it first; without this, keys such as
		// "class" left by registerUser would go out with the next request.
		params.clear();
		params.put("item", "login");
		params.put("user_name", strAcount);
		params.put("password", strPass);
		mClient.sendPost(PUBLIC_API, params, 0, mRequestCallBack);
	}

	@Override
	public void doLogout() {
		params.clear();
		params.put("item", "logout");
		// No caller callback is given; the cookies are cleared only after the server replies with
		// success.
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(null) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				mClient.clearCookie(mAppContext);
			}
		});
		// 本地登录状态立即清除
		mDbManager.delete(Selector.from(User.class));
		mAppContext.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit()
				.putBoolean(Constant.AUTO_LOGIN, false).commit();
		mAppContext.doLogout();
		mAppContext.sendBroadcast(new Intent(Constant.ACTION_LOGOUT));
	}

	@Override
	public void registerUser(final String userPhone, final String password, String captcha,
			final IEngineCallBack<User> callBack) {
		// The caller's callback receives the User produced by the follow-up doLogin, never the
		// registration reply itself.
		mRequestCallBack = new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				// 注册成功后用注册的手机号和密码登录，回调登录后的用户
				doLogin(userPhone, password, callBack);
			}
		};
		params.clear();
		// Registration goes to index.php with class UserManager, unlike login, which goes to
		// public.php.
		params.put("class", "UserManager");
		params.put("item", "captchaRegister");
		params.put("phone", userPhone);
		params.put("password", password);
		params.put("captcha", captcha);
		mClient.sendPost(INDEX_API, params, 0, mRequestCallBack);
	}

	@Override
	public void getSmsCaptcha(String phone, IEngineCallBack<Boolean> callBack) {
		params.clear();
		// This overload calls index.php's SmsCaptcha class; the one below calls public.php's
		// getSmsCaptcha item and also sends a usage type.
		params.put("class", "SmsCaptcha");
		params.put("item", "get");
		params.put("phone", phone);
		mClient.sendPost(INDEX_API, params, 0, new SmsCaptchaCallback(callBack));
	}

	@Override
	public void getSmsCaptcha(String phone, String type, IEngineCallBack<Boolean> callBack) {
		params.clear();
		params.put("item", "getSmsCaptcha");
		params.put("phone", phone);
		params.put("usage", type);
		mClient.sendPost(PUBLIC_API, params, 0, new SmsCaptchaCallback(callBack));
	}

	/**
	 * 验证码请求的回调：errno为2000或5000都表示已发送
	 */
	class SmsCaptchaCallback extends EduoRequestCallback {

		public SmsCaptchaCallback(IEngineCallBack<Boolean> callBack) {
			super(callBack);
		}

		@Override
		public boolean isOk(JSONObject json) {
			// optInt gives 0 when errno is missing, so such a reply counts as not OK.
			int errno = json.optInt("errno");
			return errno == ResultObj.OK || errno == 5000;
		}

		@Override
		public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
			callSucceed(true);
		}
	}

	@Override
	public void captchaFindpassword(String phone, String newPassword, String captcha,
			IEngineCallBack<Boolean> callBack) {
		params.clear();
		params.put("class", "UserManager");
		params.put("item", "captchaFindpassword");
		params.put("phone", phone);
		params.put("password", newPassword);
		params.put("captcha", captcha);
		mClient.sendPost(INDEX_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				// Success carries no data from the reply, only true.
				callSucceed(true);
			}
		});
	}

	@Override
	public void modifyPassword(String oldPassword, String newPassword, IEngineCallBack<BaseEntity> callBack) {
		params.clear();
		params.put("class", "UserManager");
		params.put("item", "modifyPassword");
		params.put("old", oldPassword);
		params.put("new", newPassword);
		mClient.sendPost(INDEX_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				// Maps the whole reply envelope, errno and errstr included, not just its content.
				callSucceed(setObjValues(BaseEntity.class, json));
			}
		});
	}

	@Override
	public void getUserInfo(IEngineCallBack<User> callBack) {
		params.clear();
		params.put("item", "getUserInfo");
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				User user = setObjValues(User.class, getContent(json, JSONObject.class));
				// 登录时得到的信息不在用户信息中，沿用当前登录用户的
				User current = mAppContext.getLoginUser();
				if (current != null) {
					user.setAccessToken(current.getAccessToken());
					user.setToken_expire(current.getToken_expire());
					// Unlike doLogin, only an empty name falls back here, not the text "null";
					// with no logged-in user the result keeps only the server's fields.
					if (TextUtils.isEmpty(user.getUname())) {
						user.setUname(current.getUname());
					}
				}
				callSucceed(user);
			}
		});
	}

	@Override
	public void updateUserInfo(User user, IEngineCallBack<Boolean> callBack) {
		params.clear();
		params.put("item", "updateUserInfo");
		// Only these three fields are sent; other changes made to user aren't uploaded by this
		// call.
		params.put("birthday", user.getBirthday());
		params.put("email", user.getEmail());
		params.put("sex", user.getSex());
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(true);
			}
		});
	}

	@Override
	public void hasSetSuperPassword(IEngineCallBack<Boolean> callBack) {
		params.clear();
		params.put("item", "hasSetSuperPassword");
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				// optBoolean gives false when content is missing or isn't a boolean or
				// "true"/"false" text.
				callSucceed(json.optBoolean("content"));
			}
		});
	}

	@Override
	public void setSuperPassword(String password, IEngineCallBack<BaseEntity> callBack) {
		params.clear();
		params.put("item", "setSuperPassword");
		params.put("password", password);
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(setObjValues(BaseEntity.class, json));
			}
		});
	}

	@Override
	public void modifySuperPassword(String oriVal, String newVal, IEngineCallBack<BaseEntity> callBack) {
		params.clear();
		params.put("item", "modifySuperPassword");
		// The new value goes under "password" and the old one under "oldpassword", the reverse of
		// the argument order.
		params.put("password", newVal);
		params.put("oldpassword", oriVal);
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(setObjValues(BaseEntity.class, json));
			}
		});
	}

	@Override
	public void uploadFile(File file, IOnPregressChanged onPregressChanged, IEngineCallBack<BaseEntity> callBack) {
		params.clear();
		params.put("item", "uploadfile");
		params.put("file", file);
		// Unlike the other calls this goes through uploadFile, which also reports progress to
		// onPregressChanged.
		mClient.uploadFile(MEMBER_API, params, 0, onPregressChanged, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				// content为数组，第一项是图片在服务器上的地址
				BaseEntity entity = new BaseEntity();
				entity.setErrno(json.optString("errno"));
				entity.setErrstr(json.optString("errstr"));
				// optString(0) yields an empty string when the array has no first item.
				entity.setContent(getContent(json, JSONArray.class).optString(0));
				callSucceed(entity);
			}
		});
	}

	@Override
	public void upApprove(String photo1, String photo2, String photo4, String photo5,
			IEngineCallBack<BaseEntity> callBack) {
		params.clear();
		params.put("item", "newUpApprove");
		// The same photo1, photo2, photo4 and photo5 names are read back by getAuthState.
		params.put("photo1", photo1);
		params.put("photo2", photo2);
		params.put("photo4", photo4);
		params.put("photo5", photo5);
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(setObjValues(BaseEntity.class, json));
			}
		});
	}

	@Override
	public void getAuthState(IEngineCallBack<Auth> callBack) {
		params.clear();
		params.put("item", "newGetIDInfo");
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				JSONObject content = getContent(json, JSONObject.class);
				Auth auth = setObjValues(Auth.class, content);
				// The values set from content are kept when photo1 is present; without
				// approve_stat, optInt gives 0 and all four photos become UNPASS.
				if (!content.has("photo1")) {
					// 只有approve_stat位图时，TYPE_A..TYPE_D位依次表示photo1、photo2、photo4、photo5已通过
					int stat = content.optInt("approve_stat");
					auth.setApprove_stat(String.valueOf(stat));
					auth.setPhoto1((stat & Auth.TYPE_A) != 0 ? Auth.PASS : Auth.UNPASS);
					auth.setPhoto2((stat & Auth.TYPE_B) != 0 ? Auth.PASS : Auth.UNPASS);
					auth.setPhoto4((stat & Auth.TYPE_C) != 0 ? Auth.PASS : Auth.UNPASS);
					auth.setPhoto5((stat & Auth.TYPE_D) != 0 ? Auth.PASS : Auth.UNPASS);
				}
				callSucceed(auth);
			}
		});
	}

	@Override
	public void feedback(String text, IEngineCallBack<BaseEntity> callBack) {
		params.clear();
		params.put("item", "feedback");
		params.put("content", text);
		mClient.sendPost(PUBLIC_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(setObjValues(BaseEntity.class, json));
			}
		});
	}

	@Override
	public void getMsgList(int pageIndex, int pageSize, IEngineCallBack<List<Msg>> callBack) {
		params.clear();
		params.put("item", "getMsgList");
		// Both numbers go out as decimal strings; pageIndex is passed unchanged as start_page.
		params.put("start_page", pageIndex + "");
		params.put("show_num", pageSize + "");
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				JSONObject content = getContent(json, JSONObject.class);
				// A missing infoDate array gives an empty list rather than a failure.
				callSucceed(toList(content.optJSONArray("infoDate"), Msg.class));
			}
		});
	}

	@Override
	public void setMsgRead(String[] msg_id, IEngineCallBack<Boolean> callBack) {
		// 消息列表删除时紧接着deleteMsg发出，各用自己的参数，免得发送前被下一个请求改掉
		RequestParam params = new RequestParam();
		params.put("item", "setMsgRead");
		// The ids go out comma-joined: {"3", "7"} is sent as "3,7".
		params.put("id", TextUtils.join(",", msg_id));
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(true);
			}
		});
	}

	@Override
	public void deleteMsg(String[] msg_id, IEngineCallBack<Boolean> callBack) {
		RequestParam params = new RequestParam();
		params.put("item", "deleteMsg");
		params.put("id", TextUtils.join(",", msg_id));
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(true);
			}
		});
	}

	@Override
	public void cashAccountChargeReq(int count, IEngineCallBack<String> callBack) {
		params.clear();
		params.put("item", "cashAccountChargeReq");
		// The amount goes out as text, 100 as "100"; the content of the reply is handed to the
		// caller as a String.
		params.put("amount", count + "");
		params.put("t", "mobile");
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				// content为银联支付的交易流水号
				callSucceed(getContent(json, String.class));
			}
		});
	}

	@Override
	public void getConsumeDetail(IEngineCallBack<List<Consume>> callBack) {
		// These three list calls differ only in the item name and the entity class given to
		// requestList.
		requestList("getConsumeDetail", Consume.class, callBack);
	}

	@Override
	public void getMedalList(IEngineCallBack<List<Medal>> callBack) {
		requestList("getMedalList", Medal.class, callBack);
	}

	@Override
	public void getViolateInfo(IEngineCallBack<List<Violate>> callBack) {
		requestList("getViolateInfo", Violate.class, callBack);
	}

	/**
	 * member.php的item，content为cls的json数组
	 */
	private <T> void requestList(String item, final Class<T> cls, IEngineCallBack<List<T>> callBack) {
		params.clear();
		params.put("item", item);
		// cls is final so the anonymous callback can read it when the reply arrives.
		mClient.sendPost(MEMBER_API, params, 0, new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(toList(getContent(json, JSONArray.class), cls));
			}
		});
	}

	/**
	 * json数组的每一项按同名字段转换为对象，数组为null时返回空列表
	 */
	private <T> List<T> toList(JSONArray array, Class<T> cls) {
		// Items keep their array order, and each is mapped on its own by matching field names.
		List<T> list = new ArrayList<T>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(setObjValues(cls, array.optJSONObject(i)));
			}
		}
		return list;
	}

	// 以下功能服务器没有对应的接口

	@Override
	public void resetSuperPassword(String phoneNo, String captcha, IEngineCallBack<Boolean> callBack) {
		unsupported(callBack);
	}

	@Override
	public void checkPhone(String phone, IEngineCallBack<Boolean> callBack) {
		unsupported(callBack);
	}

	@Override
	public void askForInvoice(Invoice invoice, IEngineCallBack<BaseEntity> callBack) {
		unsupported(callBack);
	}

	@Override
	public void getInvoiceInfo(IEngineCallBack<BaseEntity> callBack) {
		unsupported(callBack);
	}

	@Override
	public void getCashAccount(IEngineCallBack<User> callBack) {
		unsupported(callBack);
	}

	private void unsupported(IEngineCallBack<?> callBack) {
		// A null callback is ignored; otherwise the failure (code 0) is reported at once, before
		// the method returns and without any request.
		if (callBack != null) {
			callBack.onFailure(0, "暂不支持该功能");
		}
	}
}
