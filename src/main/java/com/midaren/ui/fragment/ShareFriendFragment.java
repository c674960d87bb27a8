/*
 * Lists the phone's contacts in an alphabet-indexed list and sends a chosen contact a fixed
 * invitation text message. init registers two broadcast receivers for the send and delivery
 * results, then getContacts reads the phone numbers sorted by sort key, builds Contact entries and
 * creates the PendingIntents that bring those results back. The adapter calls doSend through
 * SendSMSCallBack, and doSend passes those PendingIntents along so the receivers can toast the
 * outcome. onDestroy unregisters both receivers, so it relies on init having run first.
 */
package com.midaren.ui.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Contact;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.adapter.ContactAdapter;
import com.midaren.ui.adapter.SendSMSCallBack;
import com.midaren.ui.view.IndexableListView;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ShareFriendFragment
 * @Description 分享好友
 */
@InitView(resId = R.layout.fragment_shared)
public class ShareFriendFragment extends BaseFragment implements SendSMSCallBack {

	@InitView(resId = R.id.tv_shared_hint)
	TextView tvHint;

	@InitView(resId = R.id.ilv_shared_list)
	IndexableListView ilvFriendList;
	private static final String SMSBODY = "hi亲，我正在通过快行用车体验新式的自助分时用车服务。推荐你也来试试http://www.rent.example/share.php";
	/**
	 * These action strings name both the PendingIntent broadcasts and the receivers' filters, so
	 * the two must always match.
	 */
	private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	// 通过Intent来建立一个PendingIntent对象，表示条件达成后的具体事件
	Intent itSend = new Intent(SMS_SEND_ACTIOIN);
	Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);

	private mServiceReceiver mSentReceiver;
	private mServiceReceiver mDeliveredReceiver;

	/**
	 * Filled by getContacts in cursor order and handed to the adapter, which works on this same
	 * list.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();

	private PendingIntent mSendPI;

	private PendingIntent mDeliverPI;

	/**
	 * Section letters for the AlphabetIndexer; '#' comes first so it collects every key that
	 * getSortKey maps outside A–Z.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	@Override
	protected void init() {
		setTitle("邀请好友");
		// Login is requested, but init carries on, so the receivers are registered either way.
		if (!mAppContext.isLogin()) {
			requestLogin();
		}
		// 短信发送和送达的结果
		mSentReceiver = new mServiceReceiver();
		mActivity.registerReceiver(mSentReceiver, new IntentFilter(SMS_SEND_ACTIOIN));
		mDeliveredReceiver = new mServiceReceiver();
		mActivity.registerReceiver(mDeliveredReceiver, new IntentFilter(SMS_DELIVERED_ACTION));
		// Any failure while reading contacts, such as a denied permission, ends in this toast; the
		// list then stays empty.
		try {
			getContacts();
		} catch (Throwable e) {
			EduoUtils.showToast(mActivity, "您拒绝了读取联系人");
		}

	}

	private void getContacts() {
		ContentResolver resolver = mActivity.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, null);
		// 判断是否用户联系人
		if (phoneCursor.getCount() == 0) {
			phoneCursor.close();
			tvHint.setVisibility(View.VISIBLE);
			return;
		}
		// The first query only checks that some phone rows exist; the second fetches just the
		// three needed columns, ordered by sort key.
		phoneCursor.close();
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// This column order sets the indexes read below: 0 is the name, 1 the sort key, 2 the
		// number.
		String[] projection = { "display_name", "sort_key",
				"data1" };
		Cursor cursor = mActivity.getContentResolver().query(uri, projection,
				null, null, "sort_key");
		if (cursor.getCount() == 0) {
			cursor.close();
			tvHint.setVisibility(View.VISIBLE);
			return;
		}
		final ContactAdapter mContactAdapter = new ContactAdapter(mActivity,
				contacts, this);
		// Both PendingIntents use request code 0 but carry different actions, so they stay
		// distinct; they are set only once contacts were found.
		this.mSendPI = PendingIntent.getBroadcast(mAppContext, 0, itSend, 0);
		this.mDeliverPI = PendingIntent.getBroadcast(mAppContext, 0,
				itDeliver, 0);
		if (cursor.moveToFirst()) {
			do {
				String name = cursor.getString(0);
				// Only the first letter of sort_key is kept, e.g. a key "zhang san" becomes "Z".
				String sortKey = getSortKey(cursor.getString(1));
				String number = cursor.getString(2);
				Contact contact = new Contact();
				contact.setName(name);
				contact.setSortKey(sortKey);
				contact.setNumber(number);
				contacts.add(contact);
			} while (cursor.moveToNext()); ;
		}
		if (contacts.size() > 0) {
			// The indexer reads column 1 of this same cursor to map sections to list positions, so
			// the cursor stays open for it.
			AlphabetIndexer indexer = new AlphabetIndexer(cursor, 1, alphabet);
			mContactAdapter.setIndexer(indexer);
			ilvFriendList.setAdapter(mContactAdapter);
		} else {
			tvHint.setVisibility(View.VISIBLE);
		}
	}

	private String getSortKey(String sortKeyString) {
		// For example, "li" gives "L", while a key starting with a digit or a Chinese character
		// gives "#"; an empty key would throw here.
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		} else {
			return "#";
		}

	}

	/**
	 * One class serves both registrations; it reads only the result code, so sent and delivered
	 * broadcasts produce the same toasts.
	 */
	public class mServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The result code is the one the SMS system attaches when it fires mSendPI or
			// mDeliverPI; radio-off, null-PDU and any other code show nothing.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				EduoUtils.showToast(mActivity, "短信发送成功");
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				EduoUtils.showToast(mActivity, "短信发送失败");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			default:
				break;

			}
		}
	}

	@Override
	public void doSend(String name, String number) {
		SmsManager smsManager = SmsManager.getDefault();
			// Every recipient gets the same SMSBODY text as a single message; the toast below
			// appears at once, before either receiver reports.
			smsManager.sendTextMessage(number, null, SMSBODY, mSendPI, mDeliverPI);
		EduoUtils.showToast(mActivity, "分享短信已发送");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the two registrations made in init.
		mActivity.unregisterReceiver(mSentReceiver);
		mActivity.unregisterReceiver(mDeliveredReceiver);
	}

}
