/*
 * Fills message rows with title and receive time. Unread messages are coloured blue and read ones
 * gray. Each row's holder is created once, tagged onto the view and read back from the tag on
 * every bind.
 */
package com.midaren.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Msg;
import com.midaren.ui.DefaultAdapter;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.ui.ViewUtils;

import java.util.List;

public class MsgAdapter extends DefaultAdapter<Msg> {

    public MsgAdapter(Context con, List<Msg> list) {
        super(con, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 加载item的xml
            convertView = View.inflate(mContext, R.layout.item_msg, null);
            // 创建holder对象
            MsgHolder mHolder = new MsgHolder(convertView);

            // 将holder绑定在convertView
            convertView.setTag(mHolder);
        }
        // 获取holder
        MsgHolder mHolder = (MsgHolder) convertView.getTag();
        Msg msg = mList.get(position);
        
        mHolder.tvMsgTitle.setText(msg.getTitle());
        mHolder.tvMsgDate.setText(msg.getReceive_time());
        
        int color;
        // The one colour is applied to both the date and the title, so the whole row shows its
        // read state.
        if(msg.getIs_read())
            color = mContext.getResources().getColor(R.color.gray);
        else
            color = mContext.getResources().getColor(R.color.blue);
        
        mHolder.tvMsgDate.setTextColor(color);
        mHolder.tvMsgTitle.setTextColor(color);

        return convertView;
    }

    static class MsgHolder {
        @InitView(resId = R.id.tv_msg_title)
        TextView tvMsgTitle;
        @InitView(resId = R.id.tv_msg_date)
        TextView tvMsgDate;

        public MsgHolder(View convertView) {
            ViewUtils.initView(convertView, this);
        }
    }
}
