/*
 * Shows the user's orders as list rows with car brand and name, order number, start time and a
 * status title coloured by EnumOrderStatus, and opens the order detail screen on tap. getCount
 * rewrites mList to drop every order whose order_stat is 5, so the positions getView receives
 * index the filtered list and rely on getCount having run first, as a ListView does before binding
 * rows. Orders whose display title is the cancelled text only show a message when tapped.
 */
package com.midaren.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.EnumOrderStatus;
import com.midaren.ui.ActivityOrderDetail;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersAdapter extends JSONArrayAdapter {

	/**
	 * Holds the position of the most recent getView call.
	 */
	public int itemPosition;

	int count = 0;
	int max = 0;
	int proPosition = 0;

	public OrdersAdapter(JSONArray dataArray, Context context) {
		super(dataArray, context);
	}

	@Override
	public int getCount() {
		// Each call builds a new list without order_stat 5 entries and assigns it to mList;
		// calling again leaves it unchanged. Example: stats [1,5,3] become [1,3] and the count is
		// 2, while max keeps the unfiltered size 3.
		if (mList != null) {
			List<JSONObject> arr = new LinkedList<JSONObject>();
			for (int i = 0; i < mList.size(); i++) {
				max = mList.size();
				JSONObject json = mList.get(i);
				int order_stat = json.optInt("order_stat");
				if (order_stat != 5) {
					arr.add(json);
				}
			}
			mList = arr;

			return mList.size();
		}

		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		this.itemPosition = position;

		this.proPosition = position;

		final JSONObject json = mList.get(position);

		final int order_stat = json.optInt("order_stat");

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_order, null);
			TextView tvBrandAndCarName = (TextView) convertView
					.findViewById(R.id.tvBrandAndCarName);
			TextView tvOrderNumber = (TextView) convertView
					.findViewById(R.id.tv_Order_Number_);
			TextView tvOrderStartTime = (TextView) convertView
					.findViewById(R.id.tvOrderStartTime);
			TextView tvOrderState = (TextView) convertView
					.findViewById(R.id.tv_Order_State);
			Button btnCancelOrder = (Button) convertView
					.findViewById(R.id.btn_Cancel_Order__);
			holder.tvBrandAndCarName = tvBrandAndCarName;
			holder.tvOrderNumber = tvOrderNumber;
			holder.tvOrderStartTime = tvOrderStartTime;
			holder.tvOrderState = tvOrderState;
			holder.btnCancelOrder = btnCancelOrder;
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		String order_start_time = JsonUtil.tryToString(json, "order_start_time");
		String order_no = JsonUtil.tryToString(json, "order_no");
		String brand = JsonUtil.tryToString(json, "brand");
		String name = JsonUtil.tryToString(json, "name");

		holder.tvBrandAndCarName.setText(brand + " " + name);
		holder.tvOrderNumber.setText(order_no);
		holder.tvOrderStartTime.setText(order_start_time);
		holder.tvOrderState.setText(EnumOrderStatus.getDisplayTitle(order_stat));

		holder.tvOrderState.setTextColor(EnumOrderStatus
				.getTitleColor(order_stat));

		// Hidden on every row but still occupying its layout space, since INVISIBLE is used rather
		// than GONE.
		holder.btnCancelOrder.setVisibility(View.INVISIBLE);

		convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancellation is judged by the display title rather than the numeric
						// status; any other order passes its full JSON under "json" to
						// ActivityOrderDetail.
						if (EnumOrderStatus.getDisplayTitle(order_stat)
								.equals("已取消")) {
							UIUtil.showMsg(context, "该订单已取消");
						} else {
							Bundle extras = new Bundle();
							extras.putString("json", json.toString());
							Log.v("yidianzc", ">>>>>>>>>订单信息：" + json.toString());
							UIUtil.redirect(context, ActivityOrderDetail.class,
									extras);
						}
					}
				});

		return convertView;
	}

	/**
	 * Caches a row's child views in its tag for reuse when the row is recycled.
	 */
	static class ViewHolder {

		public TextView tvBrandAndCarName;
		public TextView tvOrderNumber;
		public TextView tvOrderStartTime;
		public TextView tvOrderState;
		public Button btnCancelOrder;

	}

}
