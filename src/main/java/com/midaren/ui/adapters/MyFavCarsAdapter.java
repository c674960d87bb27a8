/*
 * Binds each car JSON object in the adapter's list to a recycled row: name, gearbox, address,
 * distance, price range, today's driving-restriction label, availability labels, a bar of today's
 * booked intervals, and an image loaded asynchronously. getView reuses row views through a
 * ViewHolder stored as the row tag, so every text and visibility is set on each call to overwrite
 * the previous car's values. Images go through the shared ImageLoader with rounded, cached
 * display, and a static listener fades each URI in only the first time it appears. Tapping a row
 * opens the car detail screen unless the car's status is 0.
 */
package com.midaren.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.midaren.config.Consts;
import com.midaren.ui.ActivityCarDetail;
import com.midaren.util.DateUtil;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.ui.view.Interval;
import com.midaren.widget.IntervalBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavCarsAdapter extends JSONArrayAdapter {

	/**
	 * Set to the position of the most recent getView call, which is the last row bound, not a
	 * selected row.
	 */
	public int itemPosition;

	/**
	 * One listener serves every row; its record of shown URIs is static, so every instance of this
	 * adapter shares it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * One drawable serves as the placeholder while loading, for an empty URI and on failure;
	 * images are cached in memory and on disk and drawn with corners rounded by 20 pixels.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 加载开始默认的图片
			.showImageOnLoading(
					R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
			.showImageForEmptyUri(
					R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
			// 未知错误的时候显示的图片
			.showImageOnFail(
					R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
			// 内存缓存
			.cacheInMemory(true)
			// sd卡缓存
			.cacheOnDisk(true)
			// 图片加载到ImageView后的特效
			.displayer(new RoundedBitmapDisplayer(20)).build();

	private ImageLoader imageLoader = ImageLoader.getInstance();

	public MyFavCarsAdapter(JSONArray array, Context context) {
		super(array, context);
	}

	/**
	 * Empties the shared record of shown URIs so each image fades in again on its next load.
	 */
	public void clearDisplayedImages() {
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.itemPosition = position;
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; recycled rows reuse them from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					com.zennorel.ZennoRel.R.layout.listitem_carinfo, null);
			convertView.setBackgroundColor(Color.WHITE);
			ImageView ivCarImg = (ImageView) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.ivCarImg);
			TextView tvDistance = (TextView) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tvDistance);
			TextView tvBrand = (TextView) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tv_Brand);
			TextView tvGearBox = (TextView) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tv_Gear_Box);

			TextView tvLimitDay = (TextView) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tv_Limit_Day);
			TextView tvHourPrice = (TextView) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tv_Hour_Price);
			TextView tvMilePrice = (TextView) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tv_Mile_Price);
			TextView tvAddress = (TextView) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tv_Address);
			LinearLayout linLegend = (LinearLayout) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.linLegend);
			IntervalBar intervalBar = (IntervalBar) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.intervalBar);
			// The legend is hidden once at inflation and never shown by this adapter.
			linLegend.setVisibility(View.GONE);
			View tv_tiQianYuYue = convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tv_tiQianYuYue);
			View tv_jinYong = convertView.findViewById(com.zennorel.ZennoRel.R.id.tv_jinYong);
			holder.tv_jinYong = tv_jinYong;
			holder.tv_tiQianYuYue = tv_tiQianYuYue;
			holder.ivCarImg = ivCarImg;
			holder.tvDistance = tvDistance;
			holder.tvBrand = tvBrand;
			holder.tvGearBox = tvGearBox;
			holder.tvLimitDay = tvLimitDay;
			holder.tvHourPrice = tvHourPrice;
			holder.tvMilePrice = tvMilePrice;
			holder.tvAddress = tvAddress;
			holder.intervalBar = intervalBar;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONObject car = mList.get(position);

		System.out.println(car.toString());

		String icon = JsonUtil.tryToString(car, "car_img");
		String imageUri = Consts.getBaseURL(context) + "/cp/" + icon;
		String brand = JsonUtil.tryToString(car, "brand");
		String carName = JsonUtil.tryToString(car, "name");
		String gearBox = JsonUtil.tryToString(car, "gearbox");
		String number = JsonUtil.tryToString(car, "number");
		// Stays on the not-restricted label unless the plate number ends with one of today's
		// restricted entries. Example: number "A12345" with entries ["5","0"] matches "5" and
		// shows the restricted label.
		String limitDay = "今日不限行";

		JSONArray limit_day = car.optJSONArray("limit_day_new");
		if (limit_day != null && limit_day.length() > 0) {
			// Only the first entry of limit_day_new is consulted.
			JSONObject joLimit = limit_day.optJSONObject(0);
			JSONArray limitNumbers = joLimit.optJSONArray("number");
			for (int i = 0; i < limitNumbers.length(); i++) {
				String limitNumber = limitNumbers.optString(i);
				if (number.endsWith(limitNumber)) {
					limitDay = "今日限行";
					break;
				}
			}
		}

		int status = car.optInt("status");

		// A recycled row still holds the previous car's intervals, so the bar is emptied before
		// any are added.
		holder.intervalBar.clear();

		int is_preset = car.optInt("is_preset");
		if (is_preset == 1) {
			holder.tv_tiQianYuYue.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tiQianYuYue.setVisibility(View.GONE);
		}

		holder.intervalBar.setStatus(status);
		// This runs after the is_preset branch and overrides it: for status 0 the advance-booking
		// label is hidden even when is_preset is 1, the disabled label is shown, and no intervals
		// are drawn.
		if (status == 0) {
			holder.tv_tiQianYuYue.setVisibility(View.GONE);
			holder.tv_jinYong.setVisibility(View.VISIBLE);
		} else {
			holder.tv_jinYong.setVisibility(View.GONE);
			JSONArray orderTimeArray = car.optJSONArray("orderTime");
			if (orderTimeArray != null && orderTimeArray.length() > 0) {
				// Only the first inner array of orderTime is read as today's bookings; each
				// start_time/end_time pair is converted to minutes and becomes one interval.
				JSONArray todayOrderTimeArray = orderTimeArray.optJSONArray(0);
				for (int k = 0; k < todayOrderTimeArray.length(); k++) {
					JSONObject dayOrder = todayOrderTimeArray.optJSONObject(k);
					String startTime = JsonUtil
							.tryToString(dayOrder, "start_time");
					String endTime = JsonUtil.tryToString(dayOrder, "end_time");

					Interval interval = new Interval(
							DateUtil.convertMinutesFromHourAndMinute(startTime),
							DateUtil.convertMinutesFromHourAndMinute(endTime));
					holder.intervalBar.addInterval(interval);
				}
			}
		}

		JSONObject price = car.optJSONObject("price");

		String hourPrice = JsonUtil.tryToString(price, "hour_price");
		String maxHourPrice = JsonUtil.tryToString(price, "max_hour_price");
		String milePrice = JsonUtil.tryToString(price, "mile_price");

		StringBuffer sb = new StringBuffer();
		// Equal strings for minimum and maximum show one red amount; otherwise a red min~max
		// range, with the per-hour unit appended in both cases. Example: hour_price "15" and
		// max_hour_price "20" give two red amounts joined by "~".
		if (maxHourPrice.equals(hourPrice)) {
			sb.append("<font color=\"red\">"
					+ UIUtil.formatMoney(hourPrice)
					+ "</font>");
		} else {
			sb.append("<font color=\"red\">"
					+ UIUtil.formatMoney(hourPrice)
					+ "</font>")
					.append("~")
					.append("<font color=\"red\">"
							+ UIUtil.formatMoney(maxHourPrice)
							+ "</font>");
		}
		sb.append("元/小时");
		String address = JsonUtil.tryToString(car, "location");
		double dist = UIUtil.getDistance(context, car.optJSONObject("position"));

		holder.tvBrand.setText(brand + " " + carName);
		holder.tvGearBox.setText(gearBox);
		holder.tvAddress.setText(address);
		holder.tvDistance.setText(UIUtil.formatDistance(dist));
		holder.tvHourPrice.setText(Html.fromHtml(sb.toString()));
		holder.tvMilePrice.setText(Html.fromHtml("<font color=\"red\">"
				+ UIUtil.formatMoney(milePrice) + "</font>元/公里"));
		holder.tvLimitDay.setText(limitDay);

		imageLoader.displayImage(imageUri, holder.ivCarImg, options,
				animateFirstListener);

		// Each bind sets a new listener, so a recycled row always acts on the car captured here.
		convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						int status = car.optInt("status");
						Log.v("yidianzc", car.toString());

						// Status is read again from the captured JSON; 0 only shows an unavailable
						// message, any other value opens ActivityCarDetail with cid as park_id and
						// the full JSON as carinfo.
						if (status == 0) {
							UIUtil.showMsg(context, "该车不可用");
						} else {
							String parkId = JsonUtil.tryToString(car, "cid");

							Bundle b = new Bundle();
							b.putString("park_id", parkId);
							b.putString("carinfo", car.toString());
							UIUtil.redirect(context, ActivityCarDetail.class,
									b);

						}

					}
				});

		return convertView;
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView ivCarImg;
		public TextView tvDistance;
		public TextView tvBrand;
		public TextView tvGearBox;
		View tv_jinYong;
		View tv_tiQianYuYue;
		public TextView tvLimitDay;
		public IntervalBar intervalBar;
		public TextView tvHourPrice;
		public TextView tvMilePrice;
		public TextView tvAddress;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by all adapter instances for the life of the process, and synchronized because
		 * loader callbacks read and append to it while clearDisplayedImages may clear it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the fade; otherwise a URI fades in over 500 ms only on its first
			// display, and later displays of it appear without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
