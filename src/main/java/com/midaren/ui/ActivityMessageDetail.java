/*
 * Shows one message passed in the intent extra "msg", marks it read on the server, and lets the
 * user delete it. initUI fills the title, date and content, colouring parts of the content through
 * a regex rewrite into HTML, then calls setMsgRead. A delete goes through a confirm dialog to
 * handlerDelete. Its reply reaches handleSuccess, which drops the cached message list and its read
 * flags before closing the screen.
 */
package com.midaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.entity.Message;
import com.midaren.ui.adapters.MessagesAdapter;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActivityMessageDetail extends BaseActivity {
	private Message msg;
	private TextView tvTitle;
	private TextView tvDate;
	private TextView tvContent;
	private Button btnDelete;

	@Override
	protected void initParas() {
		Serializable obj = this.getIntent().getSerializableExtra("msg");
		// finish() does not stop this method, so a null extra leaves msg null; initUI then skips
		// its body, and no read request is sent.
		if (obj == null) {
			UIUtil.showMsg(this, "发生异常");
			this.finish();
		}
		if (obj instanceof Message) {
			msg = (Message) obj;
		}
	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_message_detail);
		tvTitle = (TextView) findViewById(R.id.tv_message_Title);
		tvDate = (TextView) findViewById(R.id.tv_message_Date);
		tvContent = (TextView) findViewById(R.id.tvContent);
		btnDelete = (Button) findViewById(R.id.btnDelete);
	}

	@Override
	protected void regListener() {
		btnDelete.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		setTitle("消息详情");
		
		// 将消息内容中的部分片段标为红色，末尾的号码标为蓝色
		String reg = "(.{7})([0-9]{6})(.{6})(.{23})(.+[a-zA-Z]+[0-9]+.{1})(.+)(4001234567)";
        
		 
		if (msg != null) {
			tvTitle.setText(msg.getTitle());
			tvDate.setText(msg.getReceive_time());
			
			// Groups 2 and 4 are wrapped in red font tags, group 7 in the highlight colour, and
			// line breaks are placed after groups 2 and 5; Html.fromHtml then turns the tags into
			// styled text.
			String str = msg.getContent().replaceAll(reg,"$1<font color=\"red\" >$2</font><br/>$3<font color=\"red\" >$4</font>$5<br/>$6<font color=\"#3EB0E6\" >$7</font>");
			tvContent.setText( Html.fromHtml(str));
			Log.i("message",msg.getContent());
			
			// 设置消息为已读状态
			setMsgRead();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDelete:
			doDelete();
			break;
		default:
			break;
		}
	}

	private void doDelete() {
		// A negative button with a null listener only closes the dialog, so nothing is sent unless
		// the user confirms.
		new AlertDialog.Builder(this).setMessage("您确定要删除该消息吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handlerDelete();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	protected void handlerDelete() {
		adapter.showdialog();
		String path = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "deleteMsg");
		// The message id goes to the member script as a form field; the reply comes back through
		// handleSuccess below.
		params.add("id", msg.getId());

		client.post(path, params, defaultAppHttpResponseHandler);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		try {
			int errno = jsonObject.getInt("errno");
			String errstr = jsonObject.getString("errstr");
			if (errno == ResultObj.OK) {
				// 消息列表回到前台时重新读取, 按行位置记下的已读标记随之作废
				PublicProvider.messages = null;
				// A fresh array of the same length sets every flag back to false.
				MessagesAdapter.isReads = new boolean[MessagesAdapter.isReads.length];
				UIUtil.showMsg(this, "删除成功，返回上一页");
				// The screen is closed only on a successful delete; an error keeps it open so the
				// user can try again.
				this.finish();
			} else {
				UIUtil.showMsg(this, "发生错误，错误信息是：" + errstr);
			}
		} catch (Exception e) {
			UIUtil.showMsg(this, "发生错误，错误信息是：" + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	private void setMsgRead() {
		String path = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "setMsgRead");
		params.add("id", msg.getId());

		// This request uses its own handler, so its reply never reaches this activity's
		// handleSuccess, which is kept for the delete.
		client.post(path, params, new AppHttpResponseHandler(adapter,
				new HttpResponseCallBack() {

					@Override
					public boolean handleSuccess(int statusCode,
							Header[] headers, JSONObject jsonObject, int flagRequest) {
						try {
							int errno = jsonObject.getInt("errno");
							String errstr = jsonObject.getString("errstr");

							// A success is only logged, with no message to the user; a server
							// error shows errstr.
							if (errno == ResultObj.OK) {
								Log.v("yidianzc", "消息"+msg.getId() +"已置为已读状态");
							} else {
								UIUtil.showMsg(ActivityMessageDetail.this, "发生错误，错误信息是：" + errstr);
							}
						} catch (Exception e) {
							UIUtil.showMsg(ActivityMessageDetail.this, "发生错误，错误信息是：" + e.getMessage());
							e.printStackTrace();
						}
						return true;
					}

					@Override
					public boolean handleFailure(int statusCode,
							Header[] headers, String responseString, Throwable throwable,
							int flagRequest) {
						// A failed read request is ignored, and the message stays on screen.
						return true;
					}
				}));
	}
}
