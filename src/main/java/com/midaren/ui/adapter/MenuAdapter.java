/*
 * Fills menu rows with a name, an optional count in parentheses, an icon and an arrow. One isHide
 * flag for the whole adapter decides whether arrows are hidden. Each row's MenuHolder is built
 * once and kept in the view's tag for recycling.
 */
package com.midaren.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.MenuEntity;
import com.midaren.ui.DefaultAdapter;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.ui.ViewUtils;

import java.util.List;

public class MenuAdapter extends DefaultAdapter<MenuEntity> {
    /**
     * When true, getView hides the arrow of each row it binds. When false, getView leaves the
     * arrow's visibility unchanged, so an arrow hidden earlier stays hidden on a recycled row.
     */
    boolean isHide = false;

    public void setHide(boolean isHide) {
        this.isHide = isHide;
    }

    public MenuAdapter(Context con, List<MenuEntity> list) {
        super(con, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuHolder mHolder = null;
        if (convertView == null) {
            // 加载item的xml
            convertView = View.inflate(mContext, R.layout.item_menu, null);
            // 创建holder对象
            mHolder = new MenuHolder(convertView);

            // 将holder绑定在convertView
            convertView.setTag(mHolder);
        }
        MenuEntity menuEntity = mList.get(position);
        
        mHolder = (MenuHolder) convertView.getTag();
        
        // Example: name "消息" with count 3 shows "消息 (3)". A count of zero or less shows only the
        // name.
        if (menuEntity.getNum() > 0) {
            mHolder.tvMenuName.setText(menuEntity.getMenuName() + " (" + menuEntity.getNum() + ")");
        }
        else {
            mHolder.tvMenuName.setText(menuEntity.getMenuName());
        }
        // The icon is set as the background resource, not as the image source.
        mHolder.ivMenuIcon.setBackgroundResource(menuEntity.getIcon());
        if (isHide) {
            mHolder.ivJianTou.setVisibility(View.GONE);
        }

        return convertView;
    }

    class MenuHolder {
        @InitView(resId = R.id.iv_menu_icon)
        ImageView ivMenuIcon;
        @InitView(resId = R.id.tv_menu_name)
        TextView tvMenuName;
        @InitView(resId = R.id.iv_menu_jianTou)
        ImageView ivJianTou;

        public MenuHolder(View convertView) {
            ViewUtils.initView(convertView, this);
        }
    }
}
