/*
 * Binds each nearby car's JSON into a detailed row: image, brand and name, gearbox, station name,
 * distance, red hour and mile prices, a driving-restriction label, two status badges and a bar of
 * today's booked times. The row at position p reads list element p + count. Images load through
 * the shared ImageLoader, rounded and cached in memory and on disk, and fade in only the first
 * time a URI is shown. Exceptions while binding are caught, and a tap opens the car detail screen
 * unless status is 0.
 */
package com.midaren.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.midaren.ui.ActivityMainTest;
import com.midaren.ui.provider.PublicProvider;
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

/**
 * 首页-->附近站点->车辆列表
 * 
 * 
 */
public class CarsNearbyAdapter extends JSONArrayAdapter {
	/**
	 * Restriction rules used by the current bind; reloaded on each getView call.
	 */
	private JSONArray limit_day;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Offset added to each position to choose the list element; at 0 rows and elements match one
	 * to one, and the catch in getView sets it back to 0.
	 */
	int count = 0;
	/**
	 * Not read anywhere.
	 */
	int index = 0;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * List index of the row bound last, overwritten on every getView, so it follows the order rows
	 * are drawn in, not a user's choice.
	 */
	public int itemPosition;
	private boolean isHide;
	private ActivityMainTest mActivity;

	public CarsNearbyAdapter(JSONArray array, Context context) {
		super(array, context);
		     
		// One placeholder drawable stands for loading, an empty URI and a failed load; the
		// displayer rounds corners with a 20 pixel radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.build(); // 构建完成

		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Since the record is static, this resets it for every instance: each image fades in again on
	 * its next load.
	 */
	public void clearDisplayedImages(){
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by all instances and synchronized; it grows by one per distinct URI until
		 * cleared, and contains scans it linearly.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first completed load of a URI fades in over 500 ms and records the URI;
				// later loads of it appear without animation, and a null bitmap does nothing.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Example: with count 2, position 0 binds element 2 and position 1 binds element 3.
		int listIndex = position + count ;
		Log.i("yidianzc", "position = " +listIndex);
		itemPosition = listIndex;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(com.zennorel.ZennoRel.R.layout.listitem_carinfo, null); 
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
			IntervalBar intervalBar = (IntervalBar) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.intervalBar);
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(com.zennorel.ZennoRel.R.id.linLegend);
			View tv_tiQianYuYue =  convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tv_tiQianYuYue);
			View tv_jinYong =  convertView
					.findViewById(com.zennorel.ZennoRel.R.id.tv_jinYong);

			holder.ivCarImg = ivCarImg;
			holder.tvDistance = tvDistance;
			holder.tvBrand = tvBrand;
			holder.tvGearBox = tvGearBox;
			holder.tvLimitDay = tvLimitDay;
			holder.tvHourPrice = tvHourPrice;
			holder.tvMilePrice = tvMilePrice;
			holder.tvAddress = tvAddress;
			holder.intervalBar = intervalBar;
			holder.tv_jinYong =tv_jinYong;
			holder.tv_tiQianYuYue =tv_tiQianYuYue;

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
				JSONObject car = mList.get(listIndex);
				String icon = JsonUtil.tryToString(car, "car_img");
				String imageUri = Consts.getBaseURL(context) + "/cp/" + icon;
				String brand = JsonUtil.tryToString(car, "brand");
				String carName = JsonUtil.tryToString(car, "name");
				String gearBox = JsonUtil.tryToString(car, "gearbox");
				String number = JsonUtil.tryToString(car, "number");
				// Default label, kept when no rule matches the plate.
				String limitDay = "三日内不限行";
				Log.i("yidianzc", car.toString());
				// Rules come from PublicProvider.limit_day, falling back to this car's
				// limit_day_new only when that is null or empty.
				limit_day = PublicProvider.limit_day;
				if(limit_day == null || limit_day.length() == 0){
					limit_day = car.optJSONArray("limit_day_new");}
				if ((limit_day != null) && (limit_day.length() > 0)) {

					// Rule i stands for day i: 0 today, 1 tomorrow, 2 or more the day after, and a
					// plate matches when it ends with one of the day's numbers. The break leaves
					// only the inner loop, so later days are still checked and a later match
					// replaces the label; example: a plate ending in 5 with day 0 numbers [4, 9]
					// and day 1 numbers [5, 0] gets the tomorrow label. A rule with no number
					// array throws and ends the bind in the catch.
					for (int i = 0; i < limit_day.length(); i++) {
						JSONObject joLimit = limit_day.optJSONObject(i);
						JSONArray limitNum = joLimit.optJSONArray("number");
						for (int j = 0; j < limitNum.length(); j++) {
							String limitNumber = limitNum.optString(j);
							if (number.endsWith(limitNumber)) {
								switch (i) {
								case 0:
									limitDay = "今日限行";
									break;
								case 1:
									limitDay = "明日限行";
									break;
								default:
									limitDay = "后日限行";
									break;
								}
								break;
							}

						}
					}

				}
				int status = car.optInt("status");
				
				//如果可提前预约则显示标志
				holder.intervalBar.clear();
				int is_preset = car.optInt("is_preset");
				if(is_preset == 1){
					holder.tv_tiQianYuYue.setVisibility(View.VISIBLE);
				}else{
					holder.tv_tiQianYuYue.setVisibility(View.GONE);
				}
				
				// status 0 shows tv_jinYong and hides the preset badge even when is_preset is 1.
				// Other statuses hide tv_jinYong and plot the booked times.
				holder.intervalBar.setStatus(status);
				
				//加载某站点某车的当日订单
				if(status==0){
					holder.tv_tiQianYuYue.setVisibility(View.GONE);
					holder.tv_jinYong.setVisibility(View.VISIBLE);
				}else{
					holder.tv_jinYong.setVisibility(View.GONE);
					JSONArray orderTimeArray = car.optJSONArray("orderTime");
					if(orderTimeArray!=null&&orderTimeArray.length()>0){
						// Only the first element of orderTime, today's orders, is plotted; each
						// start_time and end_time pair becomes a range in minutes via DateUtil. A
						// missing inner array throws and lands in the catch.
						JSONArray todayOrderTimeArray = orderTimeArray.optJSONArray(0);
						for(int i=0; i<todayOrderTimeArray.length(); i++){
							JSONObject oneTimeJson = todayOrderTimeArray.optJSONObject(i);
							String startTime = JsonUtil.tryToString(oneTimeJson, "start_time");
							String endTime = JsonUtil.tryToString(oneTimeJson, "end_time");
							Interval interval = new Interval(DateUtil.convertMinutesFromHourAndMinute(startTime),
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

				String hourMoney = UIUtil.formatMoney(hourPrice);

				// The strings are compared as given, so an equal max shows one red amount and any
				// other shows a red range; example: hour 10 and max 15 show 10~15 followed by the
				// per-hour unit. Values like 10 and 10.0 count as different.
				if (maxHourPrice.equals(hourPrice)) {

					sb.append("<font color=\"red\">" + hourMoney + "</font>");

				} else {
					sb.append("<font color=\"red\">" + hourMoney + "</font>")
							.append("~")
							.append("<font color=\"red\">"
									+ UIUtil.formatMoney(maxHourPrice) + "</font>");
				}

				sb.append("元/小时");
				String address = JsonUtil.tryToString(car, "stationName");
				double dist = UIUtil.getDistance(context,
						car.optJSONObject("position"));

				holder.tvBrand.setText(brand + " " + carName);
				holder.tvGearBox.setText(gearBox);
				holder.tvAddress.setText(address);
				holder.tvDistance.setText(UIUtil.formatDistance(dist));
				// fromHtml turns the font tags into colored spans.
				holder.tvHourPrice.setText(Html.fromHtml(sb.toString()));
				holder.tvMilePrice
						.setText(Html.fromHtml("<font color=\"red\">"
								+ UIUtil.formatMoney(milePrice) + "</font>元/公里"));
				holder.tvLimitDay.setText(limitDay);
				imageLoader.displayImage(imageUri, holder.ivCarImg, options,
						animateFirstListener);
				// The listener keeps this bind's car and status: status 0 only shows a message,
				// any other passes car_id, cid as park_id and the full car JSON to the detail
				// screen.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.v("yidianzc", car.toString());
						if (status == 0) {
							UIUtil.showMsg(context, "该车不可用");
						} else {
							Bundle b = new Bundle();
							b.putString("car_id",
									JsonUtil.tryToString(car, "car_id"));
							b.putString("park_id",
									JsonUtil.tryToString(car, "cid"));
							b.putString("carinfo", car.toString());
							UIUtil.redirect(context, ActivityCarDetail.class, b);
						}
					}
				});
		} catch (Exception e) {

			// A failure while binding resets count to 0 and leaves the row as far as it was bound.
			// A tap on it opens no car: a recycled row may still show the car bound to it before.
			e.printStackTrace();
			count = 0;
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView ivCarImg;// 车辆图片
		public TextView tvDistance;// 距离
		public TextView tvBrand;// 品牌名称
		public TextView tvGearBox;// 变速箱类型，自动or手动
		public TextView tvLimitDay;// 限行信息
		public TextView tvHourPrice;// 小时价
		public TextView tvMilePrice;// 公里价
		public TextView tvAddress;// 地址信息
		/**
		 * Holds today's booked ranges; cleared and refilled on every bind.
		 */
		public IntervalBar intervalBar;
		/**
		 * Shown only when is_preset is 1 and status is not 0.
		 */
		View tv_tiQianYuYue;
		/**
		 * Shown only when status is 0.
		 */
		View tv_jinYong;
	}
}
