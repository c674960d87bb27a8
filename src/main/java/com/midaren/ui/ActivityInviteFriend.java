/*
 * Lists the phone's contacts sorted by sort key and lets the user text an invitation to one of
 * them. doInitUI queries the contacts provider, fills contacts, and builds an AlphabetIndexer over
 * the same cursor. The scroll listener uses that indexer for the pinned section header, and the
 * alphabet strip's touch handler uses it to jump to a letter. doSend confirms with the user, then
 * sends SMSBODY with pending intents. Their broadcasts reach the two receivers registered in
 * onResume and unregistered in onPause.
 */
package com.midaren.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Contact;
import com.midaren.ui.adapters.ContactAdapter;
import com.midaren.ui.adapters.SendSMSCallBack;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityInviteFriend extends BaseActivity implements
		SendSMSCallBack {

	private TextView title;
	private TextView sectionToastText;
	private RelativeLayout sectionToastLayout;
	private LinearLayout titleLayout;
	private ListView contactsListView;
	private ImageButton alphabetButton;

	private ContactAdapter adapter;
	private AlphabetIndexer indexer;
	/**
	 * Shared with ContactAdapter, which gets this same list in doInitUI; filled in cursor order,
	 * which is sort-key order.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	/**
	 * 27 sections: index 0 is '#' for keys not starting with A to Z, and indexes 1 to 26 are the
	 * letters; the indexer and the header text both use it.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Remembers the previous top row so the header text is only reset when it changes; -1 makes
	 * the first scroll event update it.
	 */
	private int lastFirstVisibleItem = -1;
	
	private static final String SMSBODY = "hi亲，我正在通过示例出行体验新式的自助分时用车服务。推荐你也来试试http://www.carshare.example/share.php";
	/**
	 * itSend and itDeliver carry these actions, and onResume registers receivers filtered on the
	 * same strings.
	 */
	private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	Intent itSend = new Intent(SMS_SEND_ACTIOIN);  
    Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
    private PendingIntent mSendPI, mDeliverPI; 
	
	@Override
	protected void initUI() {
		setTitle("邀请好友");
		// Any exception while loading contacts ends in a message and the info view instead of the
		// list.
		try{
			doInitUI();
		}catch(Exception e){
			e.printStackTrace();
			UIUtil.showMsg(mAppContext, "获取联系人失败");
			setContentView(UIUtil.getTempInfoView(this, "您没有任何联系人，请添加联系人后再试"));
		}
	}

	private void doInitUI(){
		Uri uri = Phone.CONTENT_URI;
		String[] projection = { Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY,
				Phone.NUMBER };
		String sortOrder = Phone.SORT_KEY_PRIMARY;
		Cursor contactsCursor = getContentResolver().query(uri, projection,
				null, null, sortOrder);

		// An empty cursor shows the info view and leaves the adapter, indexer and views
		// uninitialized.
		if (contactsCursor.getCount() == 0) {
			setContentView(UIUtil.getTempInfoView(this, "您没有任何联系人，请添加联系人后再试"));
		} else {
			adapter = new ContactAdapter(this, contacts, this);
			
			// These broadcasts are handed to sendTextMessage in doSend and come back to the
			// receivers registered in onResume.
			mSendPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itSend, 0);  
	        mDeliverPI = PendingIntent.getBroadcast(getApplicationContext(), 0, itDeliver, 0);  
			
			setContentView(R.layout.activity_contact_list);
			titleLayout = (LinearLayout) findViewById(R.id.title_layout);
			sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
			title = (TextView) findViewById(com.baidu.navisdk.R.id.nsdk_rg_space_search_gas_station_tv);
			sectionToastText = (TextView) findViewById(R.id.section_toast_text);
			alphabetButton = (ImageButton) findViewById(R.id.alphabetButton);
			contactsListView = (ListView) findViewById(R.id.contacts_list_view);
			
			// Columns are read by index in projection order: 0 name, 1 sort key, 2 number.
			if (contactsCursor.moveToFirst()) {
				do {
					String name = contactsCursor.getString(0);
					String sortKey = getSortKey(contactsCursor.getString(1));
					String number = contactsCursor.getString(2);
					Contact contact = new Contact();
					contact.setName(name);
					contact.setSortKey(sortKey);
					contact.setNumber(number);
					contacts.add(contact);
				} while (contactsCursor.moveToNext());
			}

			// The cursor stays open under activity management because the indexer keeps reading
			// column 1 from it.
			startManagingCursor(contactsCursor);
			indexer = new AlphabetIndexer(contactsCursor, 1, alphabet);

			adapter.setIndexer(indexer);

			// Scroll and touch listeners are attached only when at least one contact was read.
			if (contacts.size() > 0) {
				setupContactsListView();
				setAlpabetListener();
			}
			
		}
	}

	private void setupContactsListView() {
		contactsListView.setAdapter(adapter);
		contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}
					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						// Gets the section of the top row and the first position of the following
						// section.
						int section = indexer.getSectionForPosition(firstVisibleItem);
						int nextSecPosition = indexer.getPositionForSection(section + 1);

						// On a new top row the header snaps back to margin 0 and shows the current
						// section's letter.
						if (firstVisibleItem != lastFirstVisibleItem) {
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
							params.topMargin = 0;
							titleLayout.setLayoutParams(params);
							title.setText(String.valueOf(alphabet.charAt(section)));
						}

						// When the next section starts at the second visible row, the header is
						// pushed up by the amount the first row's bottom sits above the header's
						// height: titleHeight 40 and bottom 25 give topMargin -15.
						if (nextSecPosition == firstVisibleItem + 1) {

							View childView = view.getChildAt(0);
							if (childView != null) {
								int titleHeight = titleLayout.getHeight();
								int bottom = childView.getBottom();
								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();

								if (bottom < titleHeight) {
									float pushedDistance = bottom - titleHeight;
									params.topMargin = (int) pushedDistance;
									titleLayout.setLayoutParams(params);
								} else {
									// Only re-lays out when a previous push left a nonzero margin.
									if (params.topMargin != 0) {
										params.topMargin = 0;
										titleLayout.setLayoutParams(params);
									}
								}
							}
						}

						lastFirstVisibleItem = firstVisibleItem;
					}
				});
	}

	private void setAlpabetListener() {
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Maps the touch height to a section: with a 540 px strip and y 100, 100/540
				// divided by 1/27 is 5, the letter 'E'.
				float alphabetHeight = alphabetButton.getHeight();
				float y = event.getY();
				float unitPadding = 1f / alphabet.length(); 	
				int sectionPosition = (int) ((y / alphabetHeight) / unitPadding);
				// Touches above or below the strip give out-of-range indexes, so they are clamped
				// to 0 ('#') and 26 ('Z').
				if(sectionPosition<0){
					sectionPosition=0;
				}else if (sectionPosition>26){
					sectionPosition=26;
				}
				String sectionLetter = String.valueOf(alphabet.charAt(sectionPosition));
				int position = indexer.getPositionForSection(sectionPosition);

				// DOWN shows the pressed image and the letter overlay; MOVE only updates the
				// letter and position; any other action, such as UP or CANCEL, restores the image
				// and hides the overlay.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					alphabetButton.setImageDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_common_bg_card_normal));
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(sectionLetter);
					contactsListView.setSelection(position);
					break;

				case MotionEvent.ACTION_MOVE:
					sectionToastText.setText(sectionLetter);
					contactsListView.setSelection(position);
					break;

				default:
					alphabetButton.setImageDrawable(getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_bg_texture));
					sectionToastLayout.setVisibility(View.GONE);
				}
				// Consuming every event keeps MOVE and UP events coming to this listener.
				return true;
			}
		});
	}

	/**
	 * Reduces a sort key to one uppercase letter, or '#' otherwise: "zhang" gives "Z", "3abc"
	 * gives "#".
	 */
	private String getSortKey(String sortKeyString) {
		alphabetButton.getHeight();
		
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (!key.matches("[A-Z]")) {
			key = "#";
		}
		return key;
	}

    /**
     * One class serves both the sent and the delivered broadcasts; it toasts by result code, and
     * any other code shows nothing.
     */
    public class mServiceReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            switch (getResultCode()){   
            case Activity.RESULT_OK:  
                Toast.makeText(ActivityInviteFriend.this, "短信发送成功", Toast.LENGTH_SHORT).show();  
                break;   
            case SmsManager.RESULT_ERROR_RADIO_OFF:   
                Toast.makeText(ActivityInviteFriend.this, "RESULT_ERROR_RADIO_OFF", Toast.LENGTH_SHORT).show();  
                break;   
            case SmsManager.RESULT_ERROR_NULL_PDU:  
                Toast.makeText(ActivityInviteFriend.this, "RESULT_ERROR_NULL_PDU", Toast.LENGTH_SHORT).show();  
                break;   
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  
                Toast.makeText(ActivityInviteFriend.this, "短信发送失败", Toast.LENGTH_SHORT).show();  
                break;   
            }   
        }       
    }  
    
    private mServiceReceiver mSentReceiver;  
    private mServiceReceiver mDeliveredReceiver;   
    
    /**
     * Paired with onPause, so send results are only toasted while the activity is in the
     * foreground.
     */
    @Override  
    protected void onResume() {  
        IntentFilter mSentFilter;  
        mSentFilter = new IntentFilter(SMS_SEND_ACTIOIN);  
        mSentReceiver = new mServiceReceiver();  
        registerReceiver(mSentReceiver, mSentFilter);   
        IntentFilter mDeliveredFilter;   
        mDeliveredFilter = new IntentFilter(SMS_DELIVERED_ACTION);  
        mDeliveredReceiver = new mServiceReceiver();  
        registerReceiver(mDeliveredReceiver, mDeliveredFilter);   
          
        super.onResume();  
    }   
      
    @Override  
    protected void onPause() {  
        this.unregisterReceiver(mSentReceiver);  
        this.unregisterReceiver(mDeliveredReceiver);  
        super.onPause();  
    }  
    
	/**
	 * Callback through SendSMSCallBack; the SMS goes out only after the user confirms, and its
	 * results arrive through mSendPI and mDeliverPI.
	 */
	@Override
	public void doSend(String name, final String number) {
		UIUtil.confirm(this, "您确定要给"+name+"发送短信吗?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SmsManager smsManager = SmsManager.getDefault();  
		        smsManager.sendTextMessage(number, null, SMSBODY, mSendPI,  
		                mDeliverPI);  
			}
		});
	}
}
