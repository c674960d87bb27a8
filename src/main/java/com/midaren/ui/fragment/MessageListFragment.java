/*
 * Shows the logged-in user's messages as a paged pull-to-refresh list and opens each one in a
 * dialog. Pull-down clears mMsgList and requests page 0; pull-up requests the next page.
 * doRefrence appends each page and turns pull-up loading off once a page is short or empty.
 * Tapping a row sets index and builds a dialog whose next, close and delete listeners all step
 * through or edit mMsgList at that index. Ids of the messages shown are gathered in mSetRead and
 * sent in one setMsgRead call when the dialog is left.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Msg;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.adapter.MsgAdapter;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.midaren.utils.LoginView;
import com.torlalin.annotation.InitView;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshBase;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshListView;
import com.torlalin.utils.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@InitView(resId = R.layout.fragment_list)
public class MessageListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener
{
    @InitView(isCanClick = true, resId = R.id.bt_list_dorefrence)
    Button btDoRefrence;
    @InitView(resId = R.id.prlv_list)
    PullToRefreshListView prlvList;

    boolean isFirst = true;
    
    /**
     * Next page number to request; each request posts mPage++ and a failure resets it to the
     * failed page.
     */
    int mPage = 0;
    /**
     * Page size sent with every request; a page with fewer items than this marks the end of the
     * list.
     */
    final int num = 25;
    
    private MsgAdapter mMsgAdapter;
    /**
     * Backing list shared with mMsgAdapter, so adding or removing here and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<Msg> mMsgList = new ArrayList<Msg>();
    /**
     * Ids marked read while the dialog is open; it is a list, so a message viewed twice is sent
     * twice.
     */
    List<String> mSetRead = new ArrayList<String>();
    
    private MsgDialogHolder mHolder;
    private AlertDialog mMsgDialog;

    /**
     * Position in mMsgList of the message the dialog shows, shared by the next and delete
     * listeners.
     */
    private int index;
    
    @Override
    public int getTitleMode()
    {
        return TitleManager.TITLE_MODE_NONE;
    }

    @Override
    protected void init()
    {
        isFirst = true;
        // When logged out, the list is hidden and a login view is added to the root instead;
        // doAfterLogout reruns this method to reach that branch.
        if (mAppContext.isLogin())
        {
            prlvList.setVisibility(View.VISIBLE);
            prlvList.setOnRefreshListener(this);
            prlvList.setAdapter(null);
            prlvList.setPullLoadEnabled(true);
            prlvList.doPullRefreshing(true, getResources().getInteger(R.integer.fragment_change_duration)); // 手动调用下拉刷新
            mMsgAdapter = new MsgAdapter(mActivity, mMsgList);
            prlvList.setAdapter(mMsgAdapter);
            prlvList.setOnItemClickListener(this);
        }
        else
        {
            View view = LoginView.getLoginView(mAppContext, MainFragment.class.getName());
            ((ViewGroup) mRootView).addView(view);
            prlvList.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void doAfterLogout()
    {
        init();
    }

    private void doRefrence(int page)
    {
        // Fetches one page; on both success and failure the two refresh indicators are completed,
        // so either gesture works again.
        mUserEngine.getMsgList(page, num, new DefaultEngineCallBack<List<Msg>>(mActivity, false)
        {
            @Override
            public void onRequestSucceed(List<Msg> t)
            {
                btDoRefrence.setVisibility(View.GONE);
                prlvList.onPullDownRefreshComplete();
                prlvList.onPullUpRefreshComplete();
                prlvList.setVisibility(View.VISIBLE);
                // With 60 messages, pages 0 and 1 return 25 each and are appended; page 2 returns
                // 10, which is under num, so pull-up loading stops.
                if (t != null && t.size() > 0)
                {
                    mMsgList.addAll(t);
                    if (t.size() < num)
                    {
                        prlvList.setPullLoadEnabled(false);
                    }
                }
                else
                {

                    // An empty page after earlier pages means the end was reached; an empty first
                    // page swaps the list for the retry button.
                    if (mMsgList.size() > 0)
                    {
                        EduoUtils.showToast(mActivity, "已经加载完成了");
                        prlvList.setPullLoadEnabled(false);
                    }
                    else
                    {
                        btDoRefrence.setVisibility(View.VISIBLE);
                        prlvList.setVisibility(View.GONE);
                    }

                }
                mMsgAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int responseCode, String errMsg)
            {
                super.onFailure(responseCode, errMsg);
                // the indicators are completed here too, or the list could never be pulled again
                prlvList.onPullDownRefreshComplete();
                prlvList.onPullUpRefreshComplete();
                // the failed page is asked for again next time
                mPage = page;
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // The retry button is the only clickable view: the list is shown again and refreshed.
        btDoRefrence.setVisibility(View.GONE);
        prlvList.setVisibility(View.VISIBLE);
        prlvList.doPullRefreshing(true, 0);
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Restart from the first page. This call requests page 0 and leaves mPage at 1, so the
        // first pull-up asks for page 1; pull-up loading is on again until a short page.
        mPage = 0;
        mMsgList.clear();
        mMsgAdapter.notifyDataSetChanged();
        prlvList.setPullLoadEnabled(true);
        doRefrence(mPage++);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        doRefrence(mPage++);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        index = position;
        // position is used directly as the mMsgList index, and the message is marked read locally
        // before the dialog opens.
        Msg msg = mMsgList.get(position);
        msg.setIs_read("1");
        mHolder = new MsgDialogHolder(mActivity);
        mHolder.tvMsgTitle.setText(msg.getTitle());
        mHolder.tvMsgContent.setText(msg.getContent());
        mHolder.btClose.setOnClickListener(mCloseListener);
        mHolder.btNext.setOnClickListener(mNextListener);
        mHolder.btDelete.setOnClickListener(mDeleteListener);
        // the last message has no next one, so the button closes the dialog
        if(index < mMsgList.size()-1)
        {
            // With 3 messages and a tap on position 1 the label reads 下一条(2); a tap on position 2
            // gets the close label instead.
            mHolder.btNext.setText("下一条("+(mMsgList.size() - index)+")");
        }
        else
        {
            mHolder.btNext.setText("关闭");
        }
        mSetRead.add(msg.getId());
        // A new holder and dialog are built on each tap, and mMsgDialog is reassigned so the
        // listeners act on the latest one.
        mMsgDialog = new AlertDialog.Builder(mActivity).setView(mHolder.mRootView).create();
        mMsgDialog.show();
    }
    
    View.OnClickListener mNextListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // index moves first, and the label text tells whether the dialog was already on the
            // last message, so these label strings must match those in onItemClick. From position
            // 1 of 3, the first tap sets index 2, shows message 2 and relabels the button to
            // close; the second tap finds the close label and dismisses.
            index++;
            Button button = (Button) v;
            if(button.getText().toString().equals("关闭"))
            {
                mMsgDialog.dismiss();
                setMsgRead();
                return;
            }
            if(index < mMsgList.size()-1)
            {
                button.setText("下一条("+(mMsgList.size() - index)+")");
            }
            else
            {
                button.setText("关闭");
            }
            Msg msg = mMsgList.get(index);
            mHolder.tvMsgTitle.setText(msg.getTitle());
            mHolder.tvMsgContent.setText(msg.getContent());
            msg.setIs_read("1");
            mSetRead.add(msg.getId());
        }
    };
    
    View.OnClickListener mCloseListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Refreshes the rows so the read flags set while viewing show, then sends the gathered
            // ids.
            mMsgDialog.dismiss();
            mMsgAdapter.notifyDataSetChanged();
            setMsgRead();
        }
    };
    
    View.OnClickListener mDeleteListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // The row is removed and the dialog closed right after the request is sent; the
            // callback only shows a toast on success.
            mUserEngine.deleteMsg(new String[]
            {
                mMsgList.get(index).getId()
            }, new DefaultEngineCallBack<Boolean>(mActivity)
            {

                @Override
                public void onRequestSucceed(Boolean t)
                {
                    EduoUtils.showToast(mActivity, "删除成功");
                }
            });
            mMsgDialog.dismiss();
            mMsgList.remove(index);
            mMsgAdapter.notifyDataSetChanged();
            setMsgRead();
        }
    };
    
    private void setMsgRead()
    {
        // Sends every gathered id with no callback, then empties mSetRead so the next dialog
        // starts a new batch.
        mUserEngine.setMsgRead(mSetRead.toArray(new String[mSetRead.size()]), null);
        mSetRead.clear();
    }

    /**
     * Holds the views of one message dialog; the fragment reads its fields right after
     * construction, so they depend on the initView call below.
     */
    static class MsgDialogHolder
    {
        View mRootView;

        public MsgDialogHolder(Context context)
        {
            mRootView = View.inflate(context, R.layout.layout_dialog_msg, null);
            ViewUtils.initView(mRootView, this);
        }

        @InitView(resId = R.id.tv_dialog_msg_title)
        TextView tvMsgTitle;
        @InitView(resId = R.id.tv_dialog_msg_content)
        TextView tvMsgContent;

        @InitView(resId = R.id.bt_dialog_msg_colose)
        Button btClose;
        @InitView(resId = R.id.bt_dialog_msg_next)
        Button btNext;
        @InitView(resId = R.id.bt_dialog_msg_delete)
        Button btDelete;
    }
}
