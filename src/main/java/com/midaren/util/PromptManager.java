/*
 * closeProgressDialog only forwards to the dismisDialog it inherits.
 */
package com.midaren.util;

/**
 * 进度框提示，即 {@link DialogUtils} 的进度框
 */
public class PromptManager extends DialogUtils {

	public static void closeProgressDialog() {
		dismisDialog();
	}
}
