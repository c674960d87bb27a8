/*
 * Splash screen that checks for an app update, restores a saved login, and after a delay moves on
 * to the welcome screens or the main fragment. init starts the update check only when a network is
 * present, queues handler message 0 for 3.5 seconds, and rebuilds the session from the stored
 * User. isHaveUpdate is shared between the update dialog and the handler. While an update offer is
 * open, the delayed message does nothing; declining the offer sends it again. Accepting downloads
 * the APK behind a progress dialog and installs it, and a failed download brings the offer back.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.Constant;
import com.midaren.entity.UpdateInfo;
import com.midaren.entity.User;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.view.NumberProgressBar;
import com.midaren.ui.welcom.ActivityWelcomeAmin;
import com.midaren.utils.DefaultEngineCallBack;
import com.torlalin.annotation.InitView;
import com.torlalin.db.Selector;
import com.torlalin.http.HttpUtil;
import com.torlalin.http.callback.FileHttpRequestCallback;
import com.torlalin.utils.ApkUtils;
import com.torlalin.utils.NetUtils;

import java.io.File;

import org.apache.http.Header;

@InitView(resId = R.layout.fragment_splash)
public class SplashFragment extends BaseFragment {

	/**
	 * True from the moment the update dialog is shown until the user declines an update that is
	 * not forced.
	 */
	private boolean isHaveUpdate;

	private AlertDialog mDialog;

	private ProgressDialog mProgressDialog;
	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_NONE;
	}

	@Override
	protected void init() {
		// Without a network no update check runs, so the delayed message always goes ahead.
		if (NetUtils.checkNetWork(mAppContext)) {
			mOtherEngine.checkAppUpdate(new DefaultEngineCallBack<UpdateInfo>(
					mActivity, false) {

				@Override
				public void onRequestSucceed(UpdateInfo t) {
					hintUpdate(t);
				}

				@Override
				public void onFailure(int responseCode, String errMsg) {
				}
			});
		}
		
		// Message 0 is the only one the handler uses; the delay gives the update check time to
		// answer first.
		mHandler.sendEmptyMessageDelayed(0, 3500);

		//初始化用户信息
		if (mSharedPreferences.getBoolean("isLogin", false)) {
			try {
				User user = mDbManager
						.findFirst(Selector.from(User.class));
				// Only a stored user with an access token is treated as logged in; the login
				// broadcast goes out before the fresh profile request is made.
				if (user != null && user.getAccessToken() != null) {
					user.getToken_expire();
					mAppContext.doLogin(user);
					mAppContext.sendBroadcast(new Intent("com.midaren.car.login"));
					doGetUserInfo();
				}

			} catch (Throwable e) {
			}
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// While an update is pending, the message is dropped; the decline path in hintUpdate
			// sends it again.
			if (!isHaveUpdate) {
				boolean isFirst = mSharedPreferences.getBoolean("isFirstIn", true);
				// isFirstIn defaults to true, so a fresh install sees the welcome activity;
				// onActivityResult then moves on to MainFragment whatever result comes back.
				if (isFirst) {
					startActivityForResult(new Intent(mActivity, ActivityWelcomeAmin.class),
							1);
				}else {
					changeContent(MainFragment.class);				}
			} 
			
		}
		
	};

	protected void hintUpdate(final UpdateInfo info) {
		// Set before the dialog shows, so a delayed message that arrives in the meantime is
		// ignored.
		isHaveUpdate = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("有可用更新: " + info.getVersion_name())
		.setMessage(info.getVersion_content())
		.setNegativeButton("更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doUpdate(info);
			}
		})
		.setPositiveButton("算了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A force_update value of 1 makes declining end the app: the activity finishes and
				// the process is killed.
				if (info.getForce_update() == 1) {
					mActivity.finish();
					Process.killProcess(Process.myPid());
				} else {
					isHaveUpdate = false;
					// the delayed message may not have come yet: only this one goes on
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessage(0);
				}
				dialog.dismiss();
			}
		}).setCancelable(false).create().show();
	}

	protected void doUpdate(final UpdateInfo info) {
		View view = View.inflate(mActivity, R.layout.layout_dialog_update, null);
		final NumberProgressBar mNpb = (NumberProgressBar) view.findViewById(R.id.npb_dialog_update_progress);
		final TextView tvProgressText = (TextView) view.findViewById(R.id.tv_dialog_progressText);
		mDialog = new AlertDialog.Builder(mActivity)
		.setView(view).setCancelable(false).create();
		mDialog.show();

		// The APK is saved under the app directory as version_name plus ".apk"; the progress
		// dialog cannot be cancelled, so the user waits for success or failure.
		HttpUtil.getInstance().sendGet(info.getDownload_path(), 0,
				new FileHttpRequestCallback(Constant.MIDAREN_DIR + "/dowload/" + info.getVersion_name() + ".apk") {

					@Override
					public void onFailed(int errorCode, Throwable errorMsg, int requestFlag) {
						mDialog.dismiss();
						// asked again: update once more, or go on (or quit, if the update is forced)
						hintUpdate(info);
					}
					
					@Override
					public void onSucceed(File file, Header[] headers, int requestflag) {
						mDialog.dismiss();
						ApkUtils.installApk(mAppContext, file.getAbsolutePath());
					}
					Formatter formatter = new Formatter();
					@Override
					public void onProgressChanged(int progress, int total) {
						// progress and total are byte counts, and the text shows both as readable
						// file sizes separated by a slash.
						mNpb.setProgress(progress);
						mNpb.setMax(total);
						tvProgressText.setText(Formatter.formatFileSize(mActivity, progress) + " / " + Formatter.formatFileSize(mActivity, total));;
					}	
				});
	}

	private void doGetUserInfo() {
		mUserEngine.getUserInfo(new DefaultEngineCallBack<User>(mActivity, false) {
			
			@Override
			public void onRequestSucceed(User t) {
				mAppContext.doLogin(t);
			}
			
			@Override
			public void onFailure(int responseCode, String errMsg) {
				// An error message made only of Latin letters keeps the session; any other
				// message, such as one containing Chinese text or digits, logs the user out.
				if (!errMsg.matches("[a-zA-Z]+")) {
					mAppContext.doLogout();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Reached when the welcome activity, started with request code 1, returns.
			changeContent(MainFragment.class);
	}
	
	
}
