/*
 * Scales bitmaps to a size or by a factor, rounds their corners and saves them as JPEG. The
 * resource overloads decode the drawable and scale it through the bitmap overloads. They recycle
 * the decoded source unless scaling returned that same object. The bitmap overloads leave their
 * input to the caller.
 */
package com.torlalin.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具
 */
public class ImageUtils {

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap imgZoom(Context context, Bitmap bitmap, int width, int height) {
		// createScaledBitmap can return the input itself when the size is unchanged, which is why
		// callers compare before recycling.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 将资源图片缩放到指定宽高
	 */
	public static Bitmap imgZoom(Context context, int resId, int width, int height) {
		// A resource that does not decode to a bitmap gives null, and the scaling then throws.
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap bitmap = imgZoom(context, src, width, height);
		if (bitmap != src) {
			src.recycle();
		}
		return bitmap;
	}

	/**
	 * 按比例缩放图片
	 */
	public static Bitmap imgZoom(Context context, Bitmap bitmap, float scale) {
		// Rounded and kept at least 1, since createScaledBitmap rejects zero: a 3 px side at scale
		// 0.1 is 0.3, rounds to 0 and becomes 1.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return imgZoom(context, bitmap, width, height);
	}

	/**
	 * 将资源图片按比例缩放
	 */
	public static Bitmap imgZoom(Context context, int resId, float scale) {
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap bitmap = imgZoom(context, src, scale);
		if (bitmap != src) {
			src.recycle();
		}
		return bitmap;
	}

	/**
	 * 圆角图片
	 * 
	 * @param pixels
	 *            圆角半径 (px)
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is painted first as a mask; SRC_IN then keeps the bitmap's pixels
		// only where the mask is opaque, leaving the corners transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 以 JPEG 格式保存图片
	 * 
	 * @param path
	 *            保存路径, 不存在的目录会被创建
	 * @param quality
	 *            压缩质量 0-100
	 */
	public static void saveImageToSD(Context context, String path, Bitmap bitmap, int quality)
			throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
