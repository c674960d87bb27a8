/*
 * Confirms a payment: it shows the order number passed in the arguments and fetches the current
 * order in the background for the detail button. It also drops the create-order screens from the
 * task manager. Pressing the button opens OrderDetailFragment with whatever order info has arrived
 * by then.
 */
package com.midaren.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.OrderInfo;
import com.midaren.ui.BaseFragment;
import com.midaren.utils.DefaultEngineCallBack;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_pay_result)
public class PayResultFragment extends BaseFragment {

    @InitView(isCanClick = true, resId = R.id.bt_pay_result_goOrderDetail)
    Button btGoOrderDetail;


    @InitView(resId = R.id.tv_pay_result_orderId)
    TextView tvOrderId;

    private OrderInfo mOrderInfo;

    @Override
    protected void init() {
        setTitle("支付成功");

        Bundle bundle = this.getArguments();
        // The order number comes from the "order_no" argument and is only displayed. The order
        // details come from getCurrentOrderAndCarInfo.
        String order_no = bundle.getString("order_no");
        tvOrderId.setText(order_no);

        mOrderEngine.getCurrentOrderAndCarInfo(new DefaultEngineCallBack<OrderInfo>(mActivity) {
            @Override
            public void onRequestSucceed(OrderInfo orderinfo) {
                // The fetched order is kept here so onClick can pass it to the detail screen.
                mOrderInfo = orderinfo;
            }

            @Override
            public void onFailure(int responseCode, String errMsg) {

            }
        });

        // Runs straight after the request is sent, without waiting for its answer.
        doClearTask();
    }

    private void doClearTask() {
        getTaskManager().clear(CreateOrderResultFragment.class);
        getTaskManager().clear(CreateOrderFragment.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pay_result_goOrderDetail:
                Bundle bundle = new Bundle();
                bundle.putSerializable("OrderInfo", mOrderInfo);
                changeContent(OrderDetailFragment.class, true, bundle);
                break;
        }
    }

}
