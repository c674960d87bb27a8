/*
 * Fills the car list: a new row comes from CarView.getCarView with its order-time button shown,
 * and a recycled row is refilled through the CarHolder kept in its tag.
 */
package com.midaren.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.midaren.entity.Car;
import com.midaren.ui.DefaultAdapter;
import com.midaren.ui.view.CarView;

import java.util.List;

/** 车列表的Adapter */
public class CarAdapter extends DefaultAdapter<com.midaren.entity.Car> {

    public CarAdapter(Context con, List<Car> list) {
        super(con, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception is swallowed, and convertView is returned as-is; for a new row that
        // failed, that is null.
        try {
            Car car = mList.get(position);
            if (convertView == null) {
                View carView = CarView.getCarView(mContext, car);
                CarView.CarHolder h = (CarView.CarHolder) carView.getTag();
                h.ibOrderTime.setVisibility(View.VISIBLE);
                return carView;
            }
            else {
                // 获取holder
                CarView.CarHolder holder = (CarView.CarHolder) convertView.getTag();
                // Recycled rows do not touch ibOrderTime; it keeps the visibility it had when the
                // row was built.
                CarView.initCarView(mContext, car, holder);
            }
        }
        catch (Exception e) {
        }
        return convertView;
    }
}
