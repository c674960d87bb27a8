/*
 * Lists award records held as JSONObjects, optionally narrowed to those whose status is 1. The
 * filtering constructor lets the superclass load mList from the array and only then replaces it
 * with doFilter's result, so the order of those two steps matters. getView recycles rows through a
 * ViewHolder stored in the view tag. For each record it sets the name, description, a status
 * label, an HTML-coloured valid-date line and text colours. It also picks one of six icons from
 * the name literal and from whether the status is 1.
 */
package com.midaren.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalsAdapter extends JSONArrayAdapter {
    static class ViewHolder {
        ImageView ivAwardsIcon;
        TextView tvAwardsName;
        TextView tvAwardsDesc;
        TextView tvAwardsValidDate;
        TextView tvAwardsStatus;
    }
    public MedalsAdapter(JSONArray joMedals, Context context) {
        this(joMedals, context, false);
    }

    public MedalsAdapter(JSONArray joMedals, Context context, boolean isFilter) {
        super(joMedals, context);
        if (isFilter) {
            mList = doFilter();
        }
    }

    /**
     * Builds a new list rather than removing items in place; optInt returns 0 for a missing or
     * non-numeric status, so such records are dropped, and an empty source yields an empty list.
     */
    private List<JSONObject> doFilter() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject jo : mList) {
            if (1 == jo.optInt("status"))
                list.add(jo);
        }
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookups happen only when no recycled view is offered;
        // reused views carry the holder stored in their tag here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_awards, null);

            ImageView ivAwardsIcon = (ImageView) convertView.findViewById(R.id.ivAwardsIcon);
            TextView tvAwardsName = (TextView) convertView.findViewById(R.id.tvAwardsName);
            TextView tvAwardsStatus = (TextView) convertView.findViewById(R.id.tvAwardsStatus);
            TextView tvAwardsValidDate = (TextView) convertView.findViewById(R.id.tvAwardsValidDate);
            TextView tvAwardsDesc = (TextView) convertView.findViewById(R.id.tvAwardsDesc);

            holder.ivAwardsIcon = ivAwardsIcon;
            holder.tvAwardsDesc = tvAwardsDesc;
            holder.tvAwardsName = tvAwardsName;
            holder.tvAwardsStatus = tvAwardsStatus;
            holder.tvAwardsValidDate = tvAwardsValidDate;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject award = mList.get(position);
        String awardsName = JsonUtil.tryToString(award, "name", "");
        String awardsDesc = JsonUtil.tryToString(award, "desc", "");
        String awardsValidDate = JsonUtil.tryToString(award, "validDate", "");
        // A record without a status gives 0 here, which falls through to the default case.
        int awardsStatus = award.optInt("status");
        String statusText = "";
        switch (awardsStatus) {
            /**
             * 1:未使用 2:已使用 3:已过期
             */
            case 1:
                statusText = "（未使用）";
                holder.tvAwardsStatus.setTextColor(Color.parseColor("#3EB0E6"));
                holder.tvAwardsName.setTextColor(Color.parseColor("#3EB0E6"));
                break;
            case 2:
                statusText = "（已使用）";
                holder.tvAwardsStatus.setTextColor(Color.parseColor("#bbbbbb"));
                holder.tvAwardsName.setTextColor(Color.parseColor("#bbbbbb"));
                break;
            case 3:
                statusText = "（已过期）";
                holder.tvAwardsStatus.setTextColor(Color.parseColor("#bbbbbb"));
                holder.tvAwardsName.setTextColor(Color.parseColor("#bbbbbb"));
                break;
            // Unknown statuses set no colour, so a recycled row keeps the colours of whatever
            // record it last showed, and the status label is left empty.
            default:
                break;
        }
        holder.tvAwardsName.setText(awardsName);
        holder.tvAwardsDesc.setText(awardsDesc);
        holder.tvAwardsStatus.setText(statusText);
        // The date is concatenated into the HTML markup, so an empty date still shows the prefix
        // text followed by an empty red span.
        holder.tvAwardsValidDate.setText(Html.fromHtml("有效日期截至到：<font color='#e63e3e'>" + awardsValidDate + "</font>"));
        // The name selects one of three icon pairs, the last pair covering every other name;
        // status 1 takes the first icon of the pair, and any other status, including 2, 3 or 0,
        // takes the second.
        if ("免费一小时".equals(awardsName)) {
            if (awardsStatus == 1)
                holder.ivAwardsIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_via_ic);
            else {
                holder.ivAwardsIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_vector_map_car);
            }
        }
        else if ("免费三小时".equals(awardsName)) {
            if (awardsStatus == 1)
                holder.ivAwardsIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_tts_bg_progress_background);
            else {
                holder.ivAwardsIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_tts_bg_progress_downloading);
            }
        }
        else {
            if (awardsStatus == 1)
                holder.ivAwardsIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_toilet_normal);
            else {
                holder.ivAwardsIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_space_search_via_close);
            }
        }
        return convertView;
    }
}
