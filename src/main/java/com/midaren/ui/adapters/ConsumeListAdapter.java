/*
 * Shows a list of account money records, one JSON object per row: the amount of the operation, its
 * use type, its time, the account balance at that moment and a remark.
 */
package com.midaren.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeListAdapter extends JSONArrayAdapter {

	public ConsumeListAdapter(JSONArray datas, Context context) {
		super(datas, context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();

			// The row is inflated without a parent, and the holder kept in its tag lets recycled
			// rows skip the lookups below.
			convertView = inflater.inflate(R.layout.listitem_consume, null);

			TextView tvAmount = (TextView) convertView
					.findViewById(R.id.tvAmount);
			TextView tvUseType = (TextView) convertView
					.findViewById(R.id.tvUseType);
			TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			TextView tvBalanceAmount = (TextView) convertView
					.findViewById(R.id.tvBalanceAmount);

			TextView tvRemark = (TextView) convertView
					.findViewById(R.id.tvRemark);

			holder.tvAmount = tvAmount;
			holder.tvUseType = tvUseType;
			holder.tvDate = tvDate;
			holder.tvBalanceAmount = tvBalanceAmount;
			holder.tvRemark = tvRemark;

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Both money fields go through UIUtil.formatMoney and get fixed labels with a yuan unit;
		// use type, time and remark are shown as JsonUtil.tryToString returns them.
		JSONObject json = mList.get(position);
		holder.tvAmount.setText("操作金额："
				+ UIUtil.formatMoney(JsonUtil.tryToString(json, "money")) + "元");
		holder.tvUseType.setText(JsonUtil.tryToString(json, "use_type"));
		holder.tvDate.setText(JsonUtil.tryToString(json, "time"));
		holder.tvBalanceAmount.setText("此刻账户余额："
				+ UIUtil.formatMoney(JsonUtil.tryToString(json, "balance_amount")) + "元");
		holder.tvRemark.setText(JsonUtil.tryToString(json, "remark"));
		return convertView;
	}

	/**
	 * Caches the five text views of one row so binding needs no view lookups.
	 */
	static class ViewHolder {

		public TextView tvAmount;
		public TextView tvUseType;
		public TextView tvDate;
		public TextView tvBalanceAmount;
		public TextView tvRemark;
	}

}
