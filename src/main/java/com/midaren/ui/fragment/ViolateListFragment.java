/*
 * Lists the logged-in user's traffic violations in a pull-to-refresh list. init builds an adapter
 * over one list held here, registers this class as the refresh listener and starts a pull-down
 * refresh, and onPullDownToRefresh runs doRefresh. doRefresh asks the user engine for the
 * violations. It either swaps them into the shared list, or on an empty result hides the list and
 * shows the retry button. The button's click reverses that and refreshes again. Each row is drawn
 * by ViolateAdapter, with a ViolateHolder cached on the row view.
 */
package com.midaren.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Violate;
import com.midaren.entity.enums.ViolateState;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.DefaultAdapter;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshBase;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshListView;
import com.torlalin.utils.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ViolateListFragment
 * @Description: 违章列表
 */
@InitView(resId = R.layout.fragment_violate)
public class ViolateListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private ViolateAdapter mViolateAdapter;
    /**
     * The same instance is handed to the adapter, so refreshes must change its contents rather
     * than replace the reference.
     */
    private ArrayList<Violate> mList;
    @InitView(resId = R.id.prlv_violate_list)
    PullToRefreshListView prlvViolateList;
    /**
     * The only clickable view here, which is why onClick needs no id check.
     */
    @InitView(resId = R.id.bt_violate_list_dorefrence, isCanClick = true)
    Button btDoRefrence;

    @Override
    protected void init() {
        // Without a login nothing is built, so the list and adapter stay null.
        if (!mAppContext.isLogin())
            requestLogin();
        else {
            setTitle("我的违章");
            mList = new ArrayList<>();
            mViolateAdapter = new ViolateAdapter(mAppContext, mList);
            prlvViolateList.setAdapter(mViolateAdapter);
            prlvViolateList.setOnRefreshListener(this);
            // The automatic first refresh passes the fragment change duration resource as the
            // second argument, where the retry button passes 0.
            prlvViolateList.doPullRefreshing(true, mActivity.getResources().getInteger(R.integer.fragment_change_duration));
        }
    }

    @Override
    public void onClick(View v) {
        // Shows the list again before refreshing so the pull-down state is visible; doRefresh sets
        // the final visibility.
        btDoRefrence.setVisibility(View.GONE);
        prlvViolateList.setVisibility(View.VISIBLE);
        prlvViolateList.doPullRefreshing(true, 0);
    }

    //获取数据
    private void doRefresh() {
        mUserEngine.getViolateInfo(new DefaultEngineCallBack<List<Violate>>(mActivity) {

            @Override
            public void onRequestSucceed(List<Violate> t) {
                // Ends the pull-down indicator first, whatever the result holds.
                prlvViolateList.onPullDownRefreshComplete();
                // A null or empty result keeps the old rows in mList but hides the list behind the
                // retry button.
                if (t != null && t.size() > 0) {
                    // Clearing and refilling the shared list and then calling notifyDataSetChanged
                    // makes the adapter draw the new rows.
                    mList.clear();
                    mList.addAll(t);
                    mViolateAdapter.notifyDataSetChanged();
                    btDoRefrence.setVisibility(View.GONE);
                    prlvViolateList.setVisibility(View.VISIBLE);
                } else {
                    prlvViolateList.setVisibility(View.GONE);
                    btDoRefrence.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        doRefresh();
    }

    /**
     * Pull-up does nothing; each refresh loads the whole list in one request.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    // 违章条目view的holder
    class ViolateHolder {
        @InitView(resId = R.id.tv_violate_violateContent)
        TextView tvVioContent;
        @InitView(resId = R.id.tv_violate_violateTime)
        TextView tvVioTime;
        @InitView(resId = R.id.tv_violate_violateAddress)
        TextView tvVioAddress;
        @InitView(resId = R.id.tv_violate_violateFine)
        TextView tvVioFine;
        @InitView(resId = R.id.tv_violate_violateMoney)
        TextView tvVioMoney;
        @InitView(resId = R.id.tv_violate_violateScore)
        TextView tvVioScore;
        @InitView(resId = R.id.tv_violate_violateState)
        TextView tvVioState;
        @InitView(resId = R.id.tv_violate_orderNo)
        TextView tvVioOrderNo;

        public ViolateHolder(View root) {
            // Binds each annotated field to the view with that id under root.
            ViewUtils.initView(root, this);
        }
    }

    // 返回违章条目view的Adapter
    class ViolateAdapter extends DefaultAdapter<Violate> {

        public ViolateAdapter(Context context, List<Violate> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and binds only when no recycled row is offered; a recycled row already
            // carries its holder as its tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_violate, null);
                convertView.setTag(new ViolateHolder(convertView));
            }
            ViolateHolder mHolder = (ViolateHolder) convertView.getTag();
            //初始化数据
            Violate violate = mList.get(position);
            mHolder.tvVioAddress.setText(violate.getViolate_location());
            mHolder.tvVioContent.setText(violate.getViolate_type());
            // 罚款和代办费以分为单位
            mHolder.tvVioFine.setText(EduoUtils.formatMoney(violate.getViolate_cost()));
            mHolder.tvVioMoney.setText(EduoUtils.formatMoney(violate.getAgency_cost()));
            mHolder.tvVioOrderNo.setText(violate.getOrder_no());
            // ViolateState.getMsg turns the process state code into display text.
            mHolder.tvVioState.setText(ViolateState.getMsg(violate.getProcess_stat()));
            mHolder.tvVioTime.setText(violate.getViolate_time());
            mHolder.tvVioScore.setText(violate.getViolate_point());
            return convertView;
        }
    }
}
