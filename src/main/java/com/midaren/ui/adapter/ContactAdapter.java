/*
 * Lists contacts with alphabetical section headers and a share button on each row. The
 * SectionIndexer given to setIndexer decides whether a row starts a section and so shows its
 * sort-key header. The share button passes the contact's name and number to the SendSMSCallBack
 * given at construction.
 */
package com.midaren.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Contact;
import com.midaren.ui.adapters.CommonAdapter;

import java.util.List;

public class ContactAdapter extends CommonAdapter<Contact> {

    private SendSMSCallBack smsCallBack;

    public ContactAdapter(Context context, List<Contact> objects, SendSMSCallBack smsCallBack) {
        super(context);
        // The list is stored directly, so the caller's list and this adapter's rows are the same
        // data.
        this.mList = objects;
        this.smsCallBack = smsCallBack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_contact, null);

            LinearLayout sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView sortKey = (TextView) convertView.findViewById(R.id.sort_key);
            Button btnShare = (Button) convertView.findViewById(R.id.btnShare);

            holder.sortKeyLayout = sortKeyLayout;
            holder.name = name;
            holder.sortKey = sortKey;
            holder.btnShare = btnShare;

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Contact contact = mList.get(position);
        holder.name.setText(contact.getName());

        // setIndexer must be called before the first row is bound, or mIndexer is null here.
        // Example: rows 0 to 2 sort under "A" and row 3 under "B". getPositionForSection for B
        // returns 3, so row 3 shows the "B" header and row 4 hides it.
        int section = mIndexer.getSectionForPosition(position);

        /**
         * 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
         */
        if (position == mIndexer.getPositionForSection(section)) {
            holder.sortKey.setText(contact.getSortKey());
            holder.sortKeyLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.sortKeyLayout.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a recycled row sends the contact now shown,
        // not the one it was built for.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                smsCallBack.doSend(contact.getName(), contact.getNumber());
            }
        });
        return convertView;
    }

    static class ViewHolder {
        public LinearLayout sortKeyLayout;

        public TextView name;
        public TextView sortKey;
        public Button btnShare;
    }

    /**
     * 设置 SectionIndexer对象
     */
    public void setIndexer(SectionIndexer indexer) {
        // Takes effect on the next getView; rows already on screen keep their headers until
        // rebound.
        this.mIndexer = indexer;
    }

    private SectionIndexer mIndexer;
}
