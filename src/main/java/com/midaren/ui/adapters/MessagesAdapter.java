/*
 * Shows a list of Message entities built from a JSONArray and opens a detail screen when one is
 * tapped. The constructor and setData both deserialize each array element through JsonUtil into a
 * Message and assign the resulting list to mList. getView binds the title and receive time, styles
 * the row as read or unread, and sets a click listener. That listener records the position in the
 * static isReads array before redirecting to ActivityMessageDetail with the message as an extra.
 */
package com.midaren.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Message;
import com.midaren.ui.ActivityMessageDetail;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesAdapter extends CommonAdapter<Message> {
    // Messages marked read locally, indexed by list position
    public static boolean[] isReads = new boolean[1000];
    static class ViewHolder {
        TextView tvTitle;
        TextView tvIsRead;
        TextView tvDate;
    }

    /**
     * Holds the position of the most recent getView call, which need not be the row the user is
     * viewing or tapped.
     */
    public int itemPosition;

    public MessagesAdapter(JSONArray jaMessages, Context context) {
        super(context);
        // A single JSONException ends the loop and skips the assignment below, leaving mList as
        // the superclass set it.
        try {
            List<Message> messageList = new ArrayList<Message>();
            for (int i = 0; i < jaMessages.length(); i++) {
                JSONObject joMessage = jaMessages.getJSONObject(i);
                Message msg = JsonUtil.unSerializableObject(Message.class, joMessage.toString());
                messageList.add(msg);
            }
            mList = messageList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setData(JSONArray jaMessages) {
        List<Message> messageList = new ArrayList<Message>();
        for (int i = 0; i < jaMessages.length(); i++) {
            JSONObject joMessage = null;
            // Each element has its own try, so a malformed element is skipped and the list just
            // comes out shorter; mList is replaced without any observer being notified here.
            try {
                joMessage = jaMessages.getJSONObject(i);
                Message msg = JsonUtil.unSerializableObject(Message.class, joMessage.toString());
                messageList.add(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mList = messageList;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        itemPosition = position;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_message, null);

            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.tv___Title);
            TextView tvDate = (TextView) convertView
                    .findViewById(R.id.tv___Date);
            TextView tvIsRead = (TextView) convertView
                    .findViewById(R.id.tvIsRead);
            holder.tvTitle = tvTitle;
            holder.tvDate = tvDate;
            holder.tvIsRead = tvIsRead;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
       final  Message msg=mList.get(position);
        holder.tvTitle.setText(msg.getTitle());
        holder.tvDate.setText(msg.getReceive_time());

        // A row counts as read if the server flag is the string "1" or the row was tapped locally;
        // e.g. is_read "0" after a tap still gets the grey, normal-weight style.
        if ("1".equals(msg.getIs_read())||isReads[position])
        {
            holder.tvIsRead.setText("已读");
            holder.tvIsRead.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.tvIsRead.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tvDate.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.tvIsRead.setText("未读");
            holder.tvIsRead.setTypeface( Typeface.defaultFromStyle(Typeface.BOLD));
            holder.tvTitle.setTypeface( Typeface.defaultFromStyle(Typeface.BOLD));
            holder.tvIsRead.setTextColor(context.getResources().getColor(R.color.tblue));
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.tblue));
            holder.tvDate.setTextColor(context.getResources().getColor(R.color.tblue));
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before leaving, so the row shows as read when the list next
                // binds it; the click itself does not redraw the row, and putSerializable requires
                // Message to be Serializable.
                isReads[position] = true;
                Bundle extras = new Bundle();
                extras.putSerializable("msg", msg);
                UIUtil.redirect(context,
                        ActivityMessageDetail.class,extras);
            }
        });

        return convertView;


    }

}
