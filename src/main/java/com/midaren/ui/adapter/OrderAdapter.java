/*
 * Fills order rows with the car's brand and name, the order number, start time and a state message
 * taken from OrderState. Only the cancelled state is drawn in gray; every other state is blue.
 * Holders are kept in the row tag.
 */
package com.midaren.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.OrderInfo;
import com.midaren.entity.enums.OrderState;
import com.midaren.ui.DefaultAdapter;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.ui.ViewUtils;

import java.util.List;

public class OrderAdapter extends DefaultAdapter<OrderInfo> {

    public OrderAdapter(Context con, List<OrderInfo> list) {
        super(con, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 加载item的xml
            convertView = View.inflate(mContext, R.layout.item_order, null);
            // 创建holder对象
            OrderHolder mHolder = new OrderHolder(convertView);

            // 将holder绑定在convertView
            convertView.setTag(mHolder);
        }
        
        OrderInfo mOrderInfo = mList.get(position);
        OrderHolder mHolder = (OrderHolder) convertView.getTag();
        // Example: brand "A" and name "B" show as "A B".
        mHolder.tvCarName.setText(mOrderInfo.getCar().getBrand() + " " + mOrderInfo.getCar().getName());
        mHolder.tvOrderId.setText(mOrderInfo.getOrder().getOrder_no());
        
        mHolder.tvStareTime.setText(mOrderInfo.getOrder().getOrder_start_time());
        // The numeric order state is turned into display text by OrderState.getOrderMsg.
        String stateMsg=OrderState.getOrderMsg(mOrderInfo.getOrder().getOrder_stat());
        mHolder.tvOrderState.setText(stateMsg);
        // Cancellation is detected by comparing the message text with CANCEL's message, not by the
        // state value. Two states that map to the same text would therefore share a colour.
        if(stateMsg.equals(OrderState.CANCEL.getStateMsg()))
            mHolder.tvOrderState.setTextColor(mContext.getResources().getColor(R.color.gray));
        else 
            mHolder.tvOrderState.setTextColor(mContext.getResources().getColor(R.color.blue));
        return convertView;
    }

    static class OrderHolder {
        @InitView(resId = R.id.tv_order_carName)
        TextView tvCarName;
        @InitView(resId = R.id.tv_order_orderId)
        TextView tvOrderId;
        @InitView(resId = R.id.tv_order_startTime)
        TextView tvStareTime;
        @InitView(resId = R.id.tv_order_orderState)
        TextView tvOrderState;

        public OrderHolder(View converView) {
            ViewUtils.initView(converView, this);
        }
    }
}
