/*
 * Static helpers shared by the app's screens: money, distance and duration formatting; call and
 * map navigation intents; plate-based driving restriction labels; toasts; a single progress
 * dialog; wheel-based date and time pickers; and saving the last location. Toasts and the progress
 * dialog live in static fields, so each new one cancels or dismisses the one before it. The
 * pickers build their wheels from start and end timestamps or bounds and report each wheel change
 * as a formatted string through OnSelectTimeChanged.
 */
package com.midaren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.zennorel.ZennoRel.R;
import com.midaren.entity.Car;
import com.midaren.util.DateUtil;
import com.torlalin.ui.view.CustomDialog;
import com.torlalin.ui.view.toast.Crouton;
import com.torlalin.utils.ApkUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class EduoUtils {

    /**
     * Two decimals with no grouping: 1234.5 formats as 1234.50 where the default locale uses a
     * decimal point.
     */
    static NumberFormat mNumberFormat = new DecimalFormat("###0.00");
    /**
     * One day in milliseconds, the step used by makeDate and makeDateForDelay.
     */
    static long day = 24 * 60 * 60 * 1000;

    public static String formatMoney(String price) {
        if (TextUtils.isEmpty(price)) {
            return formatMoney(0);
        }
        // The literal text "null" gets a zero amount instead of a parse error; any other
        // non-numeric text makes new Double throw NumberFormatException.
        if (price.equals("null")) return "0.0元";
        // Amounts are in hundredths: "1250" gives 12.5元, with no fixed decimals, unlike the int
        // overload.
        return new Double(price) / 100 + "元";
    }

    /**
     * Splits end minus start into whole days, hours and minutes, dropping seconds, and wraps them
     * in a font tag for colored HTML display. Example: 90,060,000 ms gives day 1, hour 25 - 24 =
     * 1, and min 1501 - 1440 - 60 = 1, so "1天1小时1分钟". Zero parts are skipped, so an interval under
     * a minute leaves the tag empty.
     */
    public static String caculateTime(long start, long end) {
        long duration = end - start;
        long day = duration / (24 * 60 * 60 * 1000);
        long hour = (duration / (60 * 60 * 1000) - day * 24);
        long min = ((duration / (60 * 1000)) - day * 24 * 60 - hour * 60);
        StringBuffer sb = new StringBuffer();
        sb.append("时长<font color='#3EB0E6'> ");
        if (day != 0) {
            sb.append(day).append("天");
        }
        if (hour != 0) {
            sb.append(hour).append("小时");
        }
        if (min != 0) {
            sb.append(min).append("分钟");
        }
        sb.append("</font>");
        return sb.toString();
    }

    /**
     * Shared by showProgressDialog and dismisDialog; only one dialog is tracked at a time.
     */
    private static Dialog mDialog;
    /**
     * The last toast shown, cancelled before a new one appears so the new toast replaces it.
     */
    private static Crouton mCrouton;
    private static Activity mActivity;

    public static void dial(Context context, String mobile) {
        // Uses the CALL action, which dials at once and needs the phone-call permission;
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobile));
        myIntentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntentDial);
    }

    public static void callCustomerService(Activity context) {
        try {
            // Catching Throwable turns a refused call, such as the SecurityException raised
            // without the permission, into a toast instead of a crash.
            dial(context, context.getString(R.string.customer_service_number));
        } catch (Throwable e) {
            e.printStackTrace();
            EduoUtils.showToast(context, "您拒绝了拨打电话");
        }
    }

    /**
     * 导航至某个地点
     *
     * @param mActivity  页面实例
     * @param startPoint 起点经纬度
     * @param endPoint   终点经纬度
     */
    public static Intent navi(Activity mActivity, LatLng startPoint, LatLng endPoint, String city) {
        // Stays null when neither map app is installed or building the intent throws, so callers
        // must check it before starting an activity.
        Intent intent = null;
        try {
            // The first app checked gets both points, plus the city as its region, through an
            // intent URI.
            if (ApkUtils.isInstall("com.baidu.BaiduMap")) {
                intent = Intent.getIntent("intent://map/direction?" +
                        "origin=latlng:" + startPoint.latitude + "," + startPoint.longitude + "|name:我的位置" + // 起点
                        "&destination=latlng:" + endPoint.latitude + "," + endPoint.longitude + "|name:预定的车" + // 终点
                        "&src=一点租车" +
                        "&region=" + city + "市" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            } else if (ApkUtils.isInstall("com.autonavi.minimap")) {
                // Only the destination is passed to this app, first converted by MapUtils.bd_decrypt
                // into a "lat,lng" string.
                String gg_point = MapUtils.bd_decrypt(endPoint.latitude, endPoint.longitude);
                // Expects two comma-separated numbers; anything else throws, is caught below, and
                // leaves intent null.
                String[] split = gg_point.split(",");
                double gg_lat = new Double(split[0]);
                double gg_lon = new Double(split[1]);
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://navi?sourceApplication=一点租车&lat=" + gg_lat + "&lon=" + gg_lon + "&dev=0"));
                intent.setPackage("com.autonavi.minimap");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }


    /**
     * Only plates starting with 京 are checked against mLimit, whose entries at index 0, 1 and 2
     * list the plate endings restricted today, tomorrow and the day after. The label starts as
     * unrestricted and each match overwrites it, so the latest matching day wins. Example: a plate
     * ending in 4 with lists {["4","9"], ["5","0"]} gets 今日限行. Matches at index 3 or above leave
     * the label unchanged.
     */
    public static void setCarLimit(List<String[]> mLimit, Car car) {
        String number = car.getNumber();
        if (number.startsWith("京") && mLimit != null) {
            car.setLimitDay("三日内不限行");
            for (int i = 0; i < mLimit.size(); i++) {
                String[] limits = mLimit.get(i);
                for (String limit : limits) {
                    if (number.endsWith(limit)) {
                        switch (i) {
                            case 0:
                                car.setLimitDay("今日限行");
                                break;
                            case 1:
                                car.setLimitDay("明日限行");
                                break;
                            case 2:
                                car.setLimitDay("后日限行");
                                break;
                        }
                    }
                }
            }
        } else {
            car.setLimitDay("若该城市限行, 请按限行规则行驶");
        }
    }

    /**
     * Zero returns a fixed label; otherwise hundredths are divided by 100 and shown with two
     * decimals, so 1250 becomes "12.50 元".
     */
    public static String formatMoney(int price) {
        return price == 0 ? "0.0 元" : mNumberFormat.format(new Double(price) / 100) + " 元";
    }

    /**
     * Takes meters: 1500 gives "1.50 公里".
     */
    public static String formatDistance(double distance) {
        return mNumberFormat.format(distance / 1000) + " 公里";
    }

    private static int mSreenHeight;
    private static DisplayMetrics mMetrics;

    public static void showToast(Activity context, String msg) {
        // Window metrics are read on the first toast only and cached for later calls.
        if (mMetrics == null) {
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mSreenHeight = mWindowManager.getDefaultDisplay().getHeight() / 12;
            mMetrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
        }
        if (mCrouton != null) {
            mCrouton.cancel();
        }
        View view = View.inflate(context, R.layout.layout_toast, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_toast_msg);
        tvMsg.setText(msg);
        mCrouton = Crouton.make(context, view, 3000);
        mCrouton.show();
    }

    /**
     * Dismisses any dialog already showing first, so repeated calls keep a single dialog on
     * screen.
     */
    public static void showProgressDialog(Activity activity) {
        mActivity = activity;
        dismisDialog();
        mDialog = new CustomDialog.Builder(activity).create();
        mDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden; the reference itself is kept.
     */
    public static void dismisDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Lists one entry per day, starting from start, while the step stays at or before end; the
     * callback gets the date part of the chosen entry.
     */
    public static void showDateDialog(final Activity mActivity, long start, long end, final OnSelectTimeChanged onSelectTimeChanged) {
        final ArrayList<String> mDate = new ArrayList<String>();
        makeDate(mDate, start, end);
        EduoUtils.showDateDialog(mActivity, mDate, new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String v = mDate.get(newValue);
                // Drops the last three characters of the entry, which makeDate builds as a
                // yyyy-MM-dd date, a space and a weekday name from DateUtil.
                onSelectTimeChanged.onSelectTimeChanged(v.substring(0, v.length() - 3));
            }
        });
    }

    /**
     * 日期列表始终包含结束当天
     */
    public static void showDateDialogForDelay(final Activity mActivity, long start, long end, final OnSelectTimeChanged onSelectTimeChanged) {
        final ArrayList<String> mDate = new ArrayList<String>();
        makeDateForDelay(mDate, start, end);
        EduoUtils.showDateDialog(mActivity, mDate, new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String v = mDate.get(newValue);
                onSelectTimeChanged.onSelectTimeChanged(v.substring(0, v.length() - 3));
            }
        });
    }

    public static interface OnSelectTimeChanged {
        public void onSelectTimeChanged(String time);
    }

    /**
     * The hour wheel runs from startHour to endHour of the two timestamps, so end must fall later
     * on the same day as start for the wheels and the minute map to line up.
     */
    public static void showTimeDialog(final Activity mActivity, long start, long end, final OnSelectTimeChanged onSelectTimeChanged) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(start);
        final int startHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        final int startMinute = mCalendar.get(Calendar.MINUTE);
        mCalendar.setTimeInMillis(end);
        final int endHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        final int endMinute = mCalendar.get(Calendar.MINUTE);
        // 生成每个小时可选的分钟范围
        final Map<Integer, Integer[]> mTimes = new HashMap<Integer, Integer[]>();
        // Keys are wheel positions, not hours. Example: start 9:40 and end 11:15 give 0→40..59,
        // 1→0..59, 2→0..15. When start and end share an hour, only the first branch runs and the
        // range is startMinute..59.
        for (int i = startHour, index = 0; i <= endHour; i++, index++) {
            if (i == startHour) { // 第一个小时
                mTimes.put(index, new Integer[]{startMinute, 59});
            } else if (i == endHour) { // 最后一个小时
                mTimes.put(index, new Integer[]{0, endMinute});
            } else { // 中间的小时
                mTimes.put(index, new Integer[]{0, 59});
            }
        }
        final View view = View.inflate(mActivity, R.layout.layout_time, null);
        final WheelView mHours = (WheelView) view.findViewById(R.id.wv_time_hour);
        final WheelView mMinute = (WheelView) view.findViewById(R.id.wv_time_minute);
        mHours.setViewAdapter(new NumericWheelAdapter(mActivity, startHour, endHour));
        if (endHour == 0) {
            mMinute.setViewAdapter(new NumericWheelAdapter(mActivity, startMinute, endMinute));
        } else {
            mMinute.setViewAdapter(new NumericWheelAdapter(mActivity, startMinute, 59));
        }
        OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel.getId() == R.id.wv_time_hour) {
                    Integer[] integers = mTimes.get(newValue);
                    mMinute.setViewAdapter(new NumericWheelAdapter(mActivity, integers[0], integers[1]));
                }
                int hour = mHours.getCurrentItem() + startHour;
                // Wheel positions are offsets: only the start hour's minute wheel begins at
                // startMinute, so other hours add 0.
                int minute = mMinute.getCurrentItem() + (hour == startHour ? startMinute : 0);
                // Pads each part to two digits: hour 9 and minute 5 give "09:05".
                onSelectTimeChanged.onSelectTimeChanged((hour <= 9 ? "0" + hour : hour) + ":" + (minute <= 9 ? "0" + minute : minute));
            }
        };
        mHours.addChangingListener(onWheelChangedListener);
        mMinute.addChangingListener(onWheelChangedListener);
        new AlertDialog.Builder(mActivity).setView(view)//
                .setNegativeButton("确定", null)//
                .setPositiveButton("取消", null).show();
    }

    /**
     * The listener is added after setCurrentItem(0), so it fires only once the user scrolls;
     * keeping the first entry reports nothing.
     */
    public static void showDateDialog(final Activity mActivity, List<String> list, OnWheelChangedListener onWheelChangedListener) {
        WheelView mWheelView = new WheelView(mActivity);
        mWheelView.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, list.toArray(new String[list.size()])));
        mWheelView.setCurrentItem(0);
        mWheelView.addChangingListener(onWheelChangedListener);
        new AlertDialog.Builder(mActivity).setView(mWheelView)
                .setNegativeButton("确定", null)//
                .setPositiveButton("取消", null).show();
    }

    /**
     * Recurses one day at a time, adding the labelled date of start while start is at or before
     * end. Once start passes end, the end day's label is added unless it is already listed.
     * Example: start on the 10th at 08:00 and end on the 12th at 06:00 add the 10th and 11th, then
     * the 12th from the end branch, where makeDate stops at the 11th.
     */
    private static void makeDateForDelay(List<String> mDate, long start, long end) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(start);
        String data = DateUtil.getTimeStamp(start, "yyyy-MM-dd") + " " + DateUtil.WEEK_OF_DAY_NAMES[mCalendar.get(Calendar.DAY_OF_WEEK) - 1];
        if (start > end) {
            mCalendar.setTimeInMillis(end);
            data = DateUtil.getTimeStamp(end, "yyyy-MM-dd") + " " + DateUtil.WEEK_OF_DAY_NAMES[mCalendar.get(Calendar.DAY_OF_WEEK) - 1];
            boolean isCon = false;
            for (String string : mDate) {
                if (string.equals(data)) {
                    isCon = true;
                    break;
                }
            }
            if (!isCon) { //获取最后一天 如果最后一天和第一天不是同一天 则添加
                mDate.add(data);
            }
            return;
        } else {
            mDate.add(data);
            makeDateForDelay(mDate, start + day, end);
        }
    }

    /**
     * Same stepping without the closing end-day entry; recursion depth grows with the number of
     * days, and a start after end leaves the list empty.
     */
    private static void makeDate(List<String> mDate, long start, long end) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(start);

        String data = DateUtil.getTimeStamp(start, "yyyy-MM-dd") + " " + DateUtil.WEEK_OF_DAY_NAMES[mCalendar.get(Calendar.DAY_OF_WEEK) - 1];
        if (start <= end) {
            mDate.add(data);
            makeDate(mDate, start + day, end);
        }
    }

    /**
     * Values for the type argument of showTimeDiaolog: START restricts the minutes of the first
     * hour, END those of the last hour.
     */
    private static final int START = 1;
    private static final int END = 2;

    /**
     * Unlike showTimeDialog, takes explicit hour and minute bounds and preselects the current
     * time.
     */
    public static void showTimeDiaolog(int type, Activity mActivity, final int startMinute, final int endMinute, final int startHours, final int endHours, final OnSelectTimeChanged onSelectTimeChanged) {
        final View view = View.inflate(mActivity, R.layout.layout_time, null);
        final WheelView mHours = (WheelView) view.findViewById(R.id.wv_time_hour);
        final WheelView mMinute = (WheelView) view.findViewById(R.id.wv_time_minute);
        mHours.setViewAdapter(new NumericWheelAdapter(mActivity, startHours, endHours));

        mMinute.setViewAdapter(new NumericWheelAdapter(mActivity, startMinute, 59));

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        // Wheel positions are the current hour and minute minus startHours and startMinute.
        mHours.setCurrentItem(hour - startHours, true);
        mMinute.setCurrentItem(minute - startMinute, true);

        OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel.getId() == R.id.wv_time_hour) {
                    // Position 0 is startHours and position endHours - startHours is endHours, so
                    // START gives the first hour startMinute..endMinute and END gives the last
                    // hour that range; every other hour gets 0..59.
                    if ((type == START && newValue == 0) || (type == END && newValue == endHours - startHours)) {
                        mMinute.setViewAdapter(new NumericWheelAdapter(mActivity, startMinute, endMinute));
                    } else {
                        mMinute.setViewAdapter(new NumericWheelAdapter(mActivity, 0, 59));
                    }
                }

                int hour = mHours.getCurrentItem() + startHours;
                // Only the restricted hour's minute wheel begins at startMinute; the others begin at 0.
                int minute = mMinute.getCurrentItem() + (hour == (type == START ? startHours : endHours) ? startMinute : 0);

                onSelectTimeChanged.onSelectTimeChanged((hour <= 9 ? "0" + hour : hour) + ":" + (minute <= 9 ? "0" + minute : minute));
            }
        };
        mHours.addChangingListener(onWheelChangedListener);
        mMinute.addChangingListener(onWheelChangedListener);
        new AlertDialog.Builder(mActivity).setView(view).show();
    }

    /**
     * A missing city falls back to 北京市, and the last character is removed before saving, so 北京市 is
     * stored as 北京. Coordinates are stored as ints through MapUtils.convertLatLngToLatLngE6.
     */
    public static void saveLoaction(Context context, BDLocation location) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("com.midaren", Context.MODE_PRIVATE);
        String city = location.getCity();
        if (TextUtils.isEmpty(city)) {
            city = "北京市";
        }
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        mSharedPreferences//
                .edit()//
                .putInt("KEY_LAT", MapUtils.convertLatLngToLatLngE6(location.getLatitude()))//
                .putInt("KEY_LNG", MapUtils.convertLatLngToLatLngE6(location.getLongitude()))//
                .putString("KEY_CITY", city.substring(0, city.length() - 1))//
                .putString("KEY_ADDRESS", location.getAddrStr())//
                .putFloat("KEY_RADIUS", location.getRadius())//
                .putFloat("KEY_DIRECTION", location.getDirection())//
                .putString("KEY_LAST_LOCATED_TIMESTAMP", location.getTime())//
                .commit();
    }
}
