/*
 * Builds a fixed menu of eight entries, each with a label, a target fragment class and an icon,
 * and shows it in the shared list layout with both pull gestures turned off. A tap opens the
 * entry's fragment through changeContent, or starts the welcome guide activity when the entry has
 * no class. MoreAdapter draws each MenuEntity through a MoreHolder kept in the row's tag.
 */
package com.midaren.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.MenuEntity;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.DefaultAdapter;
import com.midaren.ui.welcom.ActivityWelcomeAmin;
import com.torlalin.annotation.InitView;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshListView;
import com.torlalin.utils.ui.ViewUtils;

import java.util.LinkedList;
import java.util.List;

@InitView(resId = R.layout.fragment_list)
public class MoreFragment extends BaseFragment
{
    @InitView(isCanClick = true, resId = R.id.bt_list_dorefrence)
    Button btDoRefrence;
    @InitView(resId = R.id.prlv_list)
    PullToRefreshListView prlvList;

    MoreAdapter mMenuAdapter;
    List<MenuEntity> mMoreList;

    @Override
    protected void init()
    {
        // The list is rebuilt on each init; insertion order is both the display order and the
        // position read back on click.
        mMoreList = new LinkedList<MenuEntity>();
        mMoreList.add(new MenuEntity("免费注册", RegisterFragment.class,
                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_3_night));

        mMoreList.add(new MenuEntity("修改密码", ModifyPasswordFragment.class,
                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speeding_horizontal));

        mMoreList.add(new MenuEntity("设置支付密码", SetPaymentPasswordFragment.class,
                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speeding_horizontal_night));

        mMoreList.add(new MenuEntity("账户信息", UserInfoFragment.class,
                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_straight_horizontal));

        mMoreList.add(new MenuEntity("许可协议", ProtocolFragment.class,
                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_straight_horizontal_night));

        mMoreList.add(new MenuEntity("关于我们", AboutFragment.class,
                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_back));

        // The only entry with no fragment class; the click listener starts the guide activity for
        // it instead.
        mMoreList.add(new MenuEntity("新版引导", null,
                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_back_s));

        mMoreList.add(new MenuEntity("意见反馈", FeedbackFragment.class,
                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_center));
        
        mMenuAdapter = new MoreAdapter(mActivity, mMoreList);
        prlvList.setAdapter(mMenuAdapter);
        prlvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Class<? extends BaseFragment> contentUI = mMoreList.get(position).getContentUI();
                if(contentUI != null)
                {
                    changeContent(contentUI);
                }
                else
                {
                    // Started with request code 0 rather than switched to inside the content area.
                    startActivityForResult(new Intent(mActivity, ActivityWelcomeAmin.class), 0);
                }
            }
        });
        // Both pull gestures are disabled so the list acts as a static menu.
        prlvList.setPullLoadEnabled(false);
        prlvList.setPullRefreshEnabled(false);
    }

    @Override
    public int getTitleMode()
    {
        return TitleManager.TITLE_MODE_NONE;
    }

    /**
     * An inner class rather than a static one, because it inflates rows with the fragment's
     * mActivity.
     */
    class MoreAdapter extends DefaultAdapter<MenuEntity>
    {
        public MoreAdapter(Context context, List<MenuEntity> mList)
        {
            super(context, mList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A row is inflated only when no recycled view is given; the holder is stored in the
            // tag so recycled rows skip the view lookups.
            if (convertView == null)
            {
                convertView = View.inflate(mActivity, R.layout.item_more, null);
                convertView.setTag(new MoreHolder(convertView));
            }
            MoreHolder mHolder = (MoreHolder) convertView.getTag();
            MenuEntity mMenuEntity = mList.get(position);
            mHolder.tvMoreName.setText(mMenuEntity.getMenuName());
            // The icon is set as a resource id taken from the entry.
            mHolder.ivMoreIcon.setImageResource(mMenuEntity.getIcon());
            return convertView;
        }
    }

    /**
     * Looks up a row's label and icon views once per inflated row through initView.
     */
    static class MoreHolder
    {
        @InitView(resId = R.id.tv_more_name)
        TextView tvMoreName;
        @InitView(resId = R.id.iv_more_icon)
        ImageView ivMoreIcon;

        public MoreHolder(View conv)
        {
            ViewUtils.initView(conv, this);
        }
    }
}
