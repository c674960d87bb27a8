/*
 * Decodes a drawable resource and scales it, by a factor or to a fixed width and height, by
 * handing the work to com.torlalin.img.ImageUtils.
 */
package com.midaren.util;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * 按屏幕缩放资源图片，交由 {@link com.torlalin.img.ImageUtils} 处理
 */
public class ImgUtils {

	public static Bitmap imgZoom(Activity activity, int resId, float scale) {
		return com.torlalin.img.ImageUtils.imgZoom(activity, resId, scale);
	}

	public static Bitmap imgZoom(Activity activity, int resId, int width, int height) {
		return com.torlalin.img.ImageUtils.imgZoom(activity, resId, width, height);
	}
}
