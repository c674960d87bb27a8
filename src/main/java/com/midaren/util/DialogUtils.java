/*
 * Keeps at most one progress dialog in a static field: showing a new one first dismisses the
 * current one, and isShow reports whether it is on screen.
 */
package com.midaren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

public class DialogUtils {
	private static AlertDialog mDialog;

	public static void showProgressDialog(Activity context) {
		dismisDialog();
		mDialog = new ProgressDialog(context);
		((ProgressDialog)mDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
		((ProgressDialog)mDialog).setIndeterminate(true);
		mDialog.setTitle("努力加载中...");
		mDialog.setCancelable(true); 
		mDialog.show();
	}

	public static void dismisDialog() {
		// The field is not cleared after dismissing, so later checks rely on isShowing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public static boolean isShow() {
		return mDialog != null && mDialog.isShowing();
	}
}
