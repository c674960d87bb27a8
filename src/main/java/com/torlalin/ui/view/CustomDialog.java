/*
 * Builds a loading dialog whose whole content is an indeterminate ProgressBar on a transparent
 * window; the constructor is private, so dialogs come only from Builder.create.
 */
package com.torlalin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框: 透明背景上的一个圆形进度条
 */
public class CustomDialog extends Dialog {

	private CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(mContext);
			// The window feature has to be requested before setContentView adds content, or the
			// request throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(new ProgressBar(mContext));
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Touching outside does not close it; the back key still does.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
