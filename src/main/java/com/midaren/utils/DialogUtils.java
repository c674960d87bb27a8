/*
 * Keeps one static progress dialog: each show call dismisses the previous dialog and replaces it,
 * and dismisDialog and isShow act on whichever dialog was shown last.
 */
package com.midaren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

public class DialogUtils {

    /**
     * Held statically, so it keeps a reference to the Activity it was built with until the next
     * show call replaces it.
     */
    private static AlertDialog mDialog;

    public static void showProgressDialog(Activity context) {
        dismisDialog();
        mDialog = new ProgressDialog(context);
        ((ProgressDialog) mDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ((ProgressDialog) mDialog).setIndeterminate(true);
        mDialog.setTitle("努力加载中...");
        mDialog.setCancelable(true);
        mDialog.show();
    }

    public static void dismisDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public static boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Unlike the one-argument form, this dialog is determinate and is returned so the caller can
     * push progress values into it.
     */
    public static ProgressDialog showProgressDialog(Activity context, int Style, String title) {
        dismisDialog();
        mDialog = new ProgressDialog(context);
        ((ProgressDialog) mDialog).setProgressStyle(Style);
        ((ProgressDialog) mDialog).setIndeterminate(false);
        mDialog.setTitle(title);
        mDialog.setCancelable(true);
        mDialog.show();
        return (ProgressDialog) mDialog;
    }
}
