/*
 * Lists the signed-in user's often-used cars for the chosen city. initWidgets sets the list layout
 * only when logged in, and otherwise shows a placeholder and asks for login; doAfterLogin runs
 * both setup steps again. requestnet maps the stored city name to a Region city code and queries
 * the member API. handleSuccess then flattens the grouped cars from the response into one list for
 * MyFavCarsAdapter.
 */
package com.midaren.ui;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.entity.Region;
import com.midaren.ui.adapters.MyFavCarsAdapter;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyFavCars extends BaseActivity {
	private ListView listview;

	@Override
	protected void initParas() {
		setTitle("我的常用车");
	}

	@Override
	protected void initWidgets() {
		if (mAppContext.isLogin()) {
			setContentView(R.layout.activity_myfav_cars);
			listview = (ListView) findViewById(R.id.listview);
		} else {
			setContentView(UIUtil.getTempView(this));
			UIUtil.requestLogin(this);
		}

	}

	@Override
	protected void regListener() {

	}

	@Override
	protected void initUI() {
		if (mAppContext.isLogin()) {
			requestnet();
		}

	}

	private void requestnet() {
		// Uses the first Region whose name contains the stored name; if none matches, the Beijing
		// city code is kept, and with no stored name the Beijing name is what gets looked up.
		String cityName = mSharedPreferences.getString("KEY_CITY",
				Region.BEI_JING.getName());
		String cityCode = Region.BEI_JING.getCityCode();
		for (Region e : Region.values()) {
			if (e.getName().contains(cityName)) {
				cityCode = e.getCityCode();
				break;
			}
		}

		adapter.showdialog();
		String url = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "getUsuallyUseCar");
		params.add("city_id", cityCode);
		// No flag is set, so handleSuccess treats every response the same way.
		client.get(url, params, defaultAppHttpResponseHandler);
	}

	@Override
	public void doAfterLogin() {
		initWidgets();
		initUI();
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonResponse, int flagRequest) {
		int errno = jsonResponse.optInt("errno");
		String strErrstr = jsonResponse.optString("errstr");
		if (errno == ResultObj.OK) {
			JSONArray jsonContent = jsonResponse.optJSONArray("content");
			if (jsonContent != null && jsonContent.length() > 0) {
				// content is an array of groups, each with a "cars" array; for example, groups
				// with 2 and 3 cars give one 5-row array in group order.
				JSONArray jsarray = new JSONArray();
				for (int i = 0; i < jsonContent.length(); i++) {
					JSONArray cars = jsonContent.optJSONObject(i).optJSONArray(
							"cars");
					for (int j = 0; j < cars.length(); j++) {
						JSONObject car = cars.optJSONObject(j);
						jsarray.put(car);
					}
				}
				// This local adapter shadows the inherited adapter field used for showdialog().
				MyFavCarsAdapter adapter = new MyFavCarsAdapter(jsarray, this);
				listview.setAdapter(adapter);
				return true;
			}
			// Empty or missing content replaces the screen with an info view.
			setContentView(UIUtil.getTempInfoView(this, "系统中没有您常用的车"));
			listview.setVisibility(View.GONE);

		} else {
			UIUtil.showMsg(this, "发生错误，错误信息是：" + strErrstr);
			Log.v("carapp", "发生错误，错误信息是：" + strErrstr);
		}
		return true;
	}
}
