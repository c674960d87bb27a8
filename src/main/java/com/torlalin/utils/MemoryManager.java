/*
 * Reports whether external storage is mounted, the free bytes on the data partition, and the
 * largest heap this process may grow to.
 */
package com.torlalin.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间与内存大小
 */
public class MemoryManager {

	/**
	 * SD卡是否可用
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 手机内部存储剩余空间 (字节)
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Free blocks times block size gives bytes, e.g. 1000 blocks of 4096 bytes is 4,096,000
		// bytes.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 应用可以使用的最大内存 (字节)
	 */
	public static long getAppAvailableMemorySize() {
		return Runtime.getRuntime().maxMemory();
	}
}
