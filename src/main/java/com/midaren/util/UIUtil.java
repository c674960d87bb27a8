/*
 * Helpers the screens call for toasts, navigation, placeholder views, number parsing and
 * formatting, stored location, dialing, dialogs and the checks run before a car can be operated.
 * recordPosition writes the current position to shared preferences and getDistance reads it back,
 * so distances are measured from the last recorded fix. checkOrder, checkTime and checkDistance
 * take the same available-car response. Each shows a toast and returns false on failure. checkTime
 * reads the response's content object without a null check, so checkOrder runs first.
 */
package com.midaren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.config.ResultObj;
import com.midaren.ui.ActivityLogin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torlalin.utils.MapUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 界面用的工具方法：提示、跳转、格式化、距离和订单的检查。
 */
public class UIUtil {

	/** 金额最多保留两位小数，去掉末尾的0：12.50 显示为 12.5，0 显示为 0 */
	private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("0.##");
	private static final DecimalFormat KM_FORMAT = new DecimalFormat("0.0");
	/** 订单时间的格式 */
	private static final String ORDER_TIME_PATTERN = "yyyy-MM-dd HH:mm";
	/** 订单开始前多长时间内可以操作车辆（5分钟） */
	private static final long ORDER_TIME_AHEAD = 5 * 60 * 1000;

	public static void showMsg(Context context, String msg) {
		showMsg(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMsg(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void redirect(Context context, Class<?> clazz) {
		redirect(context, new Intent(context, clazz));
	}

	public static void redirect(Context context, Class<?> clazz, Bundle extras) {
		Intent intent = new Intent(context, clazz);
		intent.putExtras(extras);
		redirect(context, intent);
	}

	/**
	 * @param clearTop 为true时回到任务中已有的该界面，关闭它上面的界面
	 */
	public static void redirect(Context context, Class<?> clazz, boolean clearTop) {
		Intent intent = new Intent(context, clazz);
		if (clearTop) {
			// CLEAR_TOP alone would finish and recreate the existing instance; with SINGLE_TOP it
			// is kept and receives the intent through onNewIntent.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		redirect(context, intent);
	}

	public static void redirect(Context context, Class<?> clazz, int flags) {
		Intent intent = new Intent(context, clazz);
		intent.addFlags(flags);
		redirect(context, intent);
	}

	private static void redirect(Context context, Intent intent) {
		// Starting an activity from a Service or the application context needs
		// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开登录界面（请求码Consts.REQUEST_LOGIN）。登录成功时ActivityLogin发出本地的登录成功广播，各界面的doAfterLogin随之执行。
	 */
	public static void requestLogin(Activity activity) {
		// 为Service发出的请求没有界面，不能打开登录界面
		if (activity == null) {
			return;
		}
		activity.startActivityForResult(new Intent(activity, ActivityLogin.class), Consts.REQUEST_LOGIN);
	}

	/**
	 * 登录前或没有内容时代替正常界面显示的View。
	 */
	public static View getTempView(Context context) {
		return getTempInfoView(context, "您还没有登录, 请先登录");
	}

	/**
	 * 只显示一行提示信息的View。
	 */
	public static View getTempInfoView(Context context, String info) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(info);
		return tv;
	}

	public static String formatMoney(String money) {
		return formatMoney(tryToDouble(money));
	}

	/** 服务器的金额以分为单位，显示为元：1250 显示为 12.5 */
	public static String formatMoney(double money) {
		// Rounding is to two places with trailing zeros dropped, so 1200 gives 12 and 1 gives
		// 0.01.
		return MONEY_FORMAT.format(money / 100);
	}

	public static double tryToDouble(String s) {
		try {
			// trim allows surrounding spaces; null throws NullPointerException, which is caught
			// like a parse failure and gives 0.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 带小数的文字取整数部分，如"4.0"为4。不能转换时为0。
	 */
	public static int tryToInteger(String s) {
		try {
			// The cast truncates toward zero, so "4.9" gives 4 and "-4.9" gives -4; values beyond
			// the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String tryToString(EditText et) {
		if (et == null || et.getText() == null) {
			return "";
		}
		return et.getText().toString().trim();
	}

	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string to fit: exactly 11 digits with a leading 1, no spaces or
		// country prefix.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static double convertLatLngE6ToLatLng(int latOrLngE6) {
		return MapUtils.convertLatLngE6ToLatLng(latOrLngE6);
	}

	/**
	 * 记录定位得到的当前位置，getDistance以此计算距离。
	 */
	public static void recordPosition(Context context, double lat, double lng, float radius, String time,
			String city) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(Consts.PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit();
		// Stored as integer millionths of a degree, the unit getDistance converts back from.
		editor.putInt(Consts.KEY_LAT, MapUtils.convertLatLngToLatLngE6(lat))
				.putInt(Consts.KEY_LNG, MapUtils.convertLatLngToLatLngE6(lng))
				.putFloat(Consts.KEY_RADIUS, radius)
				.putString(Consts.KEY_LAST_LOCATED_TIMESTAMP, time);
		// 城市名不带"市"，如"北京"
		if (city != null && city.length() > 0) {
			// Only one trailing 市 is cut; a null or empty city leaves the previously stored one in
			// place.
			editor.putString(Consts.KEY_CITY, city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
		}
		// commit writes synchronously on the calling thread, so the values are stored before this
		// returns.
		editor.commit();
	}

	/**
	 * 当前位置到position（lat、lng为百万分之一度的整数）的距离，单位米。
	 */
	public static double getDistance(Context context, JSONObject position) {
		if (position == null) {
			// A null position counts as distance 0, which checkDistance treats as within range.
			return 0;
		}
		SharedPreferences sp = context.getSharedPreferences(Consts.PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		// Before any position is recorded both keys default to 0, so the distance is measured from
		// latitude 0, longitude 0.
		double myLat = MapUtils.convertLatLngE6ToLatLng(sp.getInt(Consts.KEY_LAT, 0));
		double myLng = MapUtils.convertLatLngE6ToLatLng(sp.getInt(Consts.KEY_LNG, 0));
		// optInt gives 0 when lat or lng is absent or not a number.
		double lat = MapUtils.convertLatLngE6ToLatLng(position.optInt("lat"));
		double lng = MapUtils.convertLatLngE6ToLatLng(position.optInt("lng"));
		return MapUtils.DistanceOfTwoPoints(myLat, myLng, lat, lng);
	}

	/**
	 * 距离（米）的显示：1000米以内为"850米"，以上为"1.2公里"。
	 */
	public static String formatDistance(double distance) {
		// Below 1000 the cast drops the fraction, so 999.9 shows as 999米; from exactly 1000 on it
		// switches to kilometres, 1000 showing 1.0公里.
		if (distance < 1000) {
			return (int) distance + "米";
		}
		return KM_FORMAT.format(distance / 1000) + "公里";
	}

	/**
	 * 订单开始前5分钟起（含已开始的订单）可以操作车辆。时间格式不对时不可操作。
	 */
	public static boolean checkOrderTime(String startTime) {
		try {
			// A new SimpleDateFormat each call, parsing in the default time zone; null or
			// unparseable text throws and yields false.
			long start = new SimpleDateFormat(ORDER_TIME_PATTERN).parse(startTime).getTime();
			// Exactly 5 or 6 minutes ahead gives false, 4 minutes ahead or any past start gives
			// true.
			return start - System.currentTimeMillis() < ORDER_TIME_AHEAD;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 检查可用车辆（getUserAvailableCar）的返回中是否有订单的车辆。
	 */
	public static boolean checkOrder(Activity activity, JSONObject json) {
		// Success needs both errno equal to ResultObj.OK and a content object; otherwise errstr is
		// shown, or a default text when it is empty.
		if (json.optInt("errno") == ResultObj.OK && json.optJSONObject("content") != null) {
			return true;
		}
		String errstr = json.optString("errstr");
		showMsg(activity, errstr.length() > 0 ? errstr : "您当前没有可以使用的车辆");
		return false;
	}

	/**
	 * 检查可用车辆的订单开始时间（content.order_start_time）是否已到。
	 */
	public static boolean checkTime(Activity activity, JSONObject json) {
		// optJSONObject returns null when content is absent and the next call then throws, so this
		// runs only after checkOrder returned true.
		String startTime = json.optJSONObject("content").optString("order_start_time");
		if (checkOrderTime(startTime)) {
			return true;
		}
		showMsg(activity, "订单时间未到, 不可操作. 订单开始时间为 : " + startTime);
		return false;
	}

	/**
	 * 检查当前位置到可用车辆（content.lat、content.lng）的距离是否在range米以内。
	 */
	public static boolean checkDistance(Activity activity, JSONObject json, double range) {
		// Without a content object the distance is 0 and the check passes.
		double distance = getDistance(activity, json.optJSONObject("content"));
		if (distance <= range) {
			return true;
		}
		// The range is truncated only for display: 200.5 shows as 200米 while the comparison used
		// 200.5.
		showMsg(activity, "您距离车辆" + formatDistance(distance) + ", 请在" + (int) range + "米以内操作");
		return false;
	}

	public static void ShowAlertDlg(Context context, String title, String msg, String okText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		// A null listener still shows its button; tapping it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).show();
	}

	public static void confirm(Context context, String msg, DialogInterface.OnClickListener okListener) {
		ShowAlertDlg(context, "提示", msg, "确定", okListener, "取消", null);
	}

	public static void callCustomerService(Activity activity) {
		tryToDial(activity, activity.getString(R.string.customer_service_number));
	}

	/**
	 * 拨打电话号码，不能拨打时给出提示。
	 */
	public static void tryToDial(Activity activity, String number) {
		try {
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission; a
			// SecurityException or a missing handler is caught and shown as a toast.
			activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		} catch (Exception e) {
			e.printStackTrace();
			showMsg(activity, "无法拨打电话 " + number);
		}
	}

	/**
	 * 显示服务器上的汽车图片（基础地址 + "/cp/" + 图片名）。
	 */
	public static void getCarImage(Context context, ImageView iv, String carImg) {
		// One drawable serves for loading, empty URI and failure; images are cached in memory and
		// on disk and drawn with 20 px corners.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
				.showImageForEmptyUri(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
				.showImageOnFail(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		ImageLoader.getInstance().displayImage(Consts.getBaseURL(context) + "/cp/" + carImg, iv, options);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds non-negative input to nearest: 100 px at density 3.0
		// is 33.3, giving 33; 75 px at 2.0 is 37.5, giving 38.
		return (int) (pxValue / scale + 0.5f);
	}
}
