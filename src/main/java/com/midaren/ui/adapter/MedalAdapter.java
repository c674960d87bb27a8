/*
 * Shows medal rows. The title joins the medal name to its MedalState text and takes that state's
 * colour. The rows also show the expiry date and description, and an icon chosen by medal name and
 * by whether the state code is 1. Holders are bound through ViewUtils.initView and kept in each
 * row's tag for reuse.
 */
package com.midaren.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Medal;
import com.midaren.entity.enums.MedalState;
import com.midaren.ui.DefaultAdapter;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.ui.ViewUtils;

import java.util.List;

public class MedalAdapter extends DefaultAdapter<Medal> {

    public MedalAdapter(Context con, List<Medal> list) {
        super(con, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 加载item的xml
            convertView = View.inflate(mContext, R.layout.item_medal, null);
            // 创建holder对象
            MedalHolder mHolder = new MedalHolder(convertView);

            // 将holder绑定在convertView
            convertView.setTag(mHolder);
        }
        Medal mMedal = mList.get(position);
        // The status string is parsed as an int, so a non-numeric status throws
        // NumberFormatException here.
        MedalState state = MedalState.getState(Integer.parseInt(mMedal.getStatus()));

        // 获取holder
        MedalHolder holder = (MedalHolder) convertView.getTag();
        String name = mMedal.getName();
        holder.tvDate.setText("过期时间: " + mMedal.getValidDate());
        holder.tvMessage.setText(mMedal.getDesc());
        // Example: name "免费一小时" is followed directly by the state's text, with no separator.
        holder.tvTitle.setText(name + state.getText());
        holder.tvTitle.setTextColor(mContext.getResources().getColor(state.getTextColor()));

        // Each of the two named medals has its own pair of images. Example: "免费三小时" with state
        // code 1 gets speed_2; any other state code gets speed_2_night. Any other name uses
        // space_search_night for state code 1 and speed_0 otherwise.
        int stateCode = state.getState();
        if ("免费一小时".equals(name)) {
            if (stateCode == 1)
                holder.ivIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1);
            else
                holder.ivIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1_night);
        }
        else if ("免费三小时".equals(name)) {
            if (stateCode == 1)
                holder.ivIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_2);
            else
                holder.ivIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_2_night);
        }
        else {
            if (stateCode == 1)
                holder.ivIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_space_search_night);
            else
                holder.ivIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_0);
        }
        return convertView;
    }

    /**
     * Inner, non-static holder whose annotated fields are bound from the row view in the
     * constructor.
     */
    class MedalHolder {
        @InitView(resId = R.id.iv_medal_icon)
        ImageView ivIcon;
        @InitView(resId = R.id.tv_mdeal_title)
        TextView tvTitle;
        @InitView(resId = R.id.tv_mdeal_date)
        TextView tvDate;
        @InitView(resId = R.id.tv_medal_message)
        TextView tvMessage;

        public MedalHolder(View convertView) {
            ViewUtils.initView(convertView, this);
        }
    }
}
