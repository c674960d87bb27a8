package com.midaren.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具
 */
public class ImageUtils {

	/** 按比例缩放图片，如scale为2时宽高都放大一倍 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 通知媒体库扫描该文件，使其出现在相册中 */
	public static void scanPhoto(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/**
	 * 生成缩略图：宽度超过maxWidth时等比缩小到maxWidth，以JPEG和给定质量写入destPath(可与srcPath相同)
	 */
	public static void createImageThumbnail(Context context, String srcPath, String destPath, int maxWidth,
			int quality) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		if (bitmap == null) {
			throw new IOException("无法解码图片: " + srcPath);
		}
		Bitmap thumbnail = bitmap;
		if (bitmap.getWidth() > maxWidth) {
			int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
			thumbnail = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
			bitmap.recycle();
		}
		FileOutputStream fos = new FileOutputStream(destPath);
		try {
			thumbnail.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
			thumbnail.recycle();
		}
	}
}
