/*
 * Lists the cars of one station, each row showing a car's name and model; a tap opens the car
 * detail screen with that car's JSON and the whole station's JSON passed as strings in a Bundle.
 * Rows are reused through a holder kept in the view tag.
 */
package com.midaren.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.ActivityCarDetail;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;

import org.json.JSONObject;

/**
 * 站点——>车辆列表
 * 
 *
 */
public class CarsAdapter extends JSONArrayAdapter {
	
	private JSONObject jsonStation;

	public CarsAdapter(JSONObject jsonStation, Context context) {
		// The rows are the station's cars array, read once here; the station object must not be
		// null, since it is read before the field is set.
		super(jsonStation.optJSONArray("cars"), context);
		this.jsonStation = jsonStation;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listitem_cars, null);
			TextView tvTitle = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_total_time);
			TextView tvDesc = (TextView) convertView
					.findViewById(com.baidu.navisdk.R.id.bnav_rg_zoom_and_fullview_panel);

			holder.tvTitle = tvTitle;
			holder.tvDesc = tvDesc;
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final JSONObject car = mList.get(position);
		String model = JsonUtil.tryToString(car, "model");
		final String carName= JsonUtil.tryToString(car, "name");
		holder.tvTitle.setText(carName);
		holder.tvDesc.setText(model);
		// A new listener is set on every bind, so a recycled row opens the car now at its
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle b = new Bundle();
				b.putString("json", car.toString());
				b.putString("station", jsonStation.toString());
				UIUtil.redirect(context, ActivityCarDetail.class, b);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView tvTitle;
		public TextView tvDesc;
	}
}
