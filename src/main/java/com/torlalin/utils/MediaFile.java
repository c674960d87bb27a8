/*
 * Decides whether a path names an image by its extension, compared without regard to case against
 * a fixed set of image extensions.
 */
package com.torlalin.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 媒体文件类型判断
 */
public class MediaFile {

	private static final Set<String> IMAGE_TYPES = new HashSet<String>(Arrays.asList("jpg",
			"jpeg", "gif", "png", "bmp", "wbmp", "webp"));

	/**
	 * 按扩展名判断是否为图片
	 */
	public static boolean isImage(String path) {
		if (path == null) {
			return false;
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		// Only the text after the last dot counts: "a.tar.PNG" gives "png" and matches, while a
		// path ending in a dot gives "" and fails.
		return IMAGE_TYPES.contains(path.substring(dot + 1).toLowerCase(Locale.US));
	}
}
