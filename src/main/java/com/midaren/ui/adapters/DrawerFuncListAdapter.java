/*
 * Renders navigation-drawer rows from a list of DrawerFunction entries and routes taps on them.
 * Each getView call inflates a fresh listitem_drawer row and fills its title, numeric info and
 * icon from the entry. It then attaches a click listener that reports the position through the
 * callbacks given to setCallBack and redirects to the entry's target activity class. Positions
 * past the end of mList yield invisible rows. Two title literals add behaviour: one shows a toast
 * before navigating, the other shows a count badge from PublicProvider.weizhang.
 */
package com.midaren.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.DrawerFunction;
import com.midaren.ui.FragmentNavigationDrawer;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.UIUtil;

import java.util.List;

public class DrawerFuncListAdapter extends CommonAdapter<DrawerFunction>{
	static class ViewHolder
	{
	    public TextView tvTitle;
	    public ImageView ivIcon;
	    public TextView tvInfo;
	    public ImageView ivArrow;
	    public ImageView ivBgDrawerListDivider;
	}

	/**
	 * Receives the row position on every click; setCallBack has to run before any row is tapped,
	 * because both listeners dereference this field directly.
	 */
	private FragmentNavigationDrawer.NavigationDrawerCallbacks mCallbacks;
	
	public DrawerFuncListAdapter(List<DrawerFunction> drawerFunctions,Context context) {
		super(context);
		this.mList=drawerFunctions;
	}

	// Extra invisible rows are appended after the real items
	@Override
	public int getCount() {
		return super.getCount()+10;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Padding positions get an inflated but invisible row, so they take up space without
		// showing data; returning here keeps mList.get from being called with an index past the
		// list.
		if(position>=this.mList.size()){
			convertView = inflater.inflate(R.layout.listitem_drawer, null);
			convertView.setVisibility(View.INVISIBLE);
			return convertView;
		}
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.listitem_drawer, null);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle_);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon_);
		TextView tvInfo = (TextView) convertView.findViewById(R.id.tvInfo_);
		ImageView ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow_);
		ImageView ivBgDrawerListDivider = (ImageView) convertView.findViewById(R.id.ivBgDrawerListDivider_);

		holder.ivArrow = ivArrow;
		holder.ivBgDrawerListDivider = ivBgDrawerListDivider;
		holder.ivIcon = ivIcon;
		holder.tvInfo = tvInfo;
		holder.tvTitle = tvTitle;
		convertView.setTag(holder);

		// A null or empty title becomes an empty string, so the equals checks below can never hit
		// a null title.
		String strTitle="";
		int icon=0;
		int info=0;
		final DrawerFunction drawerFunction=mList.get(position);
		if(!TextUtils.isEmpty(drawerFunction.getTitle()))		{
			strTitle=drawerFunction.getTitle();
		}
		if(drawerFunction.getIcon()!=0)		{
			icon=drawerFunction.getIcon();
		}
		if(drawerFunction.getInfo()!=0)		{
			info=drawerFunction.getInfo();
		}

		holder.tvTitle.setText(strTitle);
        // info is converted to a String because TextView.setText(int) would treat the number as a
        // string resource ID; a zero info shows as "0".
        holder.tvInfo.setText(String.valueOf(info));
		holder.ivIcon.setBackgroundResource(icon);

		if(strTitle.equals("邀请好友"))
		{
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only on devices whose Build.MANUFACTURER equals this literal is a long toast
					// shown at the top of the screen; the callback and redirect below run either
					// way.
					if (Build.MANUFACTURER.equals("OPPO"))
					{
						Toast toast = Toast.makeText(context, "一点租车将调用您手机的联系人, 请选择允许", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}

					mCallbacks.onNavigationDrawerItemSelected(position);
					UIUtil.redirect(context, drawerFunction.getTargetActivityClazz());
				}
			});
		}
		else
		{
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallbacks.onNavigationDrawerItemSelected(position);
					UIUtil.redirect(context, drawerFunction.getTargetActivityClazz());
				}
			});
		}

		// Only the row with this title touches the count view: a positive PublicProvider.weizhang,
		// e.g. 3, shows "(3)", while zero or less hides it with GONE so it takes no space.
		if(strTitle.equals("我的违章"))
		{
			TextView tvNum = (TextView)convertView.findViewById(R.id.tv_weizhang_num_);
			if(PublicProvider.weizhang > 0)
			{
				tvNum.setText("(" + Integer.toString(PublicProvider.weizhang) + ")");
				tvNum.setVisibility(View.VISIBLE);
			}
			else
			{
				tvNum.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public void setCallBack(FragmentNavigationDrawer.NavigationDrawerCallbacks callbacks) {
		mCallbacks=callbacks;
	}
}
