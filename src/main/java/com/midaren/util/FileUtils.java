package com.midaren.util;

import java.io.File;

/**
 * 文件路径工具
 */
public class FileUtils {

	public static boolean checkFilePathExists(String path) {
		return new File(path).exists();
	}

	/** 删除目录下的所有文件和子目录，目录本身保留 */
	public static void clearFileWithPath(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearFileWithPath(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/** 创建目录(包括不存在的上级目录) */
	public static void createPath(String path) {
		new File(path).mkdirs();
	}
}
