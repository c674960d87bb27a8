/*
 * Lists phone contacts by name and number, shows a letter header on the first row of each sort
 * group, and gives each row a share button that passes the contact's name and number to a
 * callback. Grouping is read from a SectionIndexer set through setIndexer after construction.
 */
package com.midaren.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Contact;

import java.util.List;

public class ContactAdapter extends CommonAdapter<Contact> {
	/**
	 * Must be set before the first getView, which calls it without a null check.
	 */
	private SectionIndexer mIndexer;
	private SendSMSCallBack smsCallBack;
	
	public ContactAdapter(Context context, List<Contact> objects,SendSMSCallBack smsCallBack) {
        super(context);
		// The adapter keeps the caller's list itself rather than a copy.
		mList = objects;
		this.smsCallBack=smsCallBack;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.listitem_contact, null);
			LinearLayout sortKeyLayout = (LinearLayout)convertView.findViewById(R.id.sort_key_layout);
			TextView name = (TextView)convertView.findViewById(R.id.name);
            TextView sortKey = (TextView)convertView.findViewById(R.id.sort_key);
            Button btnShare=(Button)convertView.findViewById(R.id.btnShare);
            
            holder.sortKeyLayout = sortKeyLayout;
            holder.name = name;
            holder.sortKey = sortKey;
            holder.btnShare=btnShare;
            
            convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Contact contact = mList.get(position);
		 holder.name.setText(contact.getName()+"("+contact.getNumber()+")");
		 // Example: if section B starts at position 5, row 5 shows the B header and row 6 hides
		 // it.
		 int section = mIndexer.getSectionForPosition(position);
		 if(position==mIndexer.getPositionForSection(section)){
			 holder.sortKey.setText(contact.getSortKey());//比如A或B分组列表上显示 的首字母
			 holder.sortKeyLayout.setVisibility(View.VISIBLE);
		 }
		 else{
			 holder.sortKeyLayout.setVisibility(View.GONE);
		 }
		 
		 // Set anew on each bind, so the button of a recycled row sends for the contact now at its
		 // position.
		 holder.btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				smsCallBack.doSend(contact.getName(),contact.getNumber());
				
			}
		});
		
		return convertView;
	}
	
	 public void setIndexer(SectionIndexer indexer) {
	        mIndexer = indexer;
	    }

    static class ViewHolder {
    	public LinearLayout sortKeyLayout;
		public TextView name;
		public TextView sortKey;
		public Button btnShare;
	
	}

}
