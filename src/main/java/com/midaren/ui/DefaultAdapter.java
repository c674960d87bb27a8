package com.midaren.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表Adapter的基类: 持有Context和数据列表, 子类只需实现getView。
 * 保存的是调用者传入的列表本身, 修改该列表后调用notifyDataSetChanged即可刷新。
 */
public abstract class DefaultAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public DefaultAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
