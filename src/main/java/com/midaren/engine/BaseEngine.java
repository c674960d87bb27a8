/*
 * Base for the network engines: it holds the HTTP client, database manager and app context that
 * init sets up, and maps JSON replies onto objects by reflection. Reply checks read errno, errstr
 * and content from the server's JSON envelope.
 */
package com.midaren.engine;

import com.midaren.AppContext;
import com.midaren.config.ResultObj;
import com.torlalin.db.DBManager;
import com.torlalin.http.HttpUtil;
import com.torlalin.http.RequestParam;
import com.torlalin.http.callback.JsonHttpRequestCallBack;
import com.torlalin.utils.LogUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseEngine implements IBaseEngine {

	protected final String TAG = getClass().getSimpleName();

	protected static final String INDEX_URL = "http://www.carshare.example/client/index.php";
	protected static final String PUBLIC_URL = "http://www.carshare.example/client/http/public.php";
	protected static final String MEMBER_URL = "http://www.carshare.example/client/http/member.php";

	protected static final String BASE_CAR_IMG_URL = "http://www.carimages.example/cp/";

	protected static String PREFERENCES_FILENAME = "com.midaren";

	protected HttpUtil mClient;

	protected JsonHttpRequestCallBack mRequestCallBack;

	protected AppContext mAppContext;

	protected RequestParam params = new RequestParam();

	public void setFieldValue(Field f, Object obj, Object value) {
		f.setAccessible(true);
		try {
			// Field.set unboxes wrappers, so an Integer fills an int or long field, but a String
			// put into an int field throws and is only logged, leaving the field unchanged.
			f.set(obj, value);
		} catch (Exception e) {
			LogUtils.i(obj.getClass().getSimpleName() + " 字段" + f.getName() + " 设置失败:" + " 字段 类型 " + f.getType().getSimpleName() + " 参数: 值 "
					+ value.toString() + "类型 " + value.getClass().getSimpleName());
		}
	}

	/**
	 * Copies each JSON value whose key equals the name of a field declared on cls itself, not on
	 * its superclasses; absent keys leave the field untouched. An explicit JSON null arrives as a
	 * non-null marker object, so the set is still tried and, if it fails, logged.
	 */
	public <T> void setObjValues(Class<T> cls, T obj, JSONObject json) {
		Field[] fields = cls.getDeclaredFields();
		for (Field f : fields) {
			Object o = json.opt(f.getName());
			if (null != o) {
				setFieldValue(f, obj, o);
			}
		}
	}

	public <T> T setObjValues(Class<T> cls, JSONObject obj) {
		T t = null;
		try {
			t = cls.newInstance();
			setObjValues(cls, t, obj);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return t;
	}

	public boolean isOk(JSONObject obj) {
		return obj.optInt("errno") == ResultObj.OK;
	}

	public String getErrStr(JSONObject obj) {
		return obj.optString("errstr");
	}

	public <T> T getContent(JSONObject obj, Class<T> cls) {
		T t = null;
		Object o = obj.opt("content");
		if (null != o) {
			t = (T) o;
		}
		return t;
	}

	@Override
	public void init(AppContext context) {
		mAppContext = context;
		// Only the first init creates the database manager and the client; later calls just
		// replace the context.
		if (null == mClient) {
			mDbManager = DBManager.create(context);
			mClient = HttpUtil.getInstance();
		}
	}

	protected DBManager mDbManager;

}
