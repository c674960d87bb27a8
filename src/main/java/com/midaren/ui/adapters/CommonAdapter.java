package com.midaren.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类。子类直接给mList赋值，并用inflater生成每一行的View。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected List<T> mList;
	protected Context context;
	protected LayoutInflater inflater;

	public CommonAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
