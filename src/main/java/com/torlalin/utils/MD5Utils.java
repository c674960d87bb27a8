/*
 * Hashes a file's bytes with MD5, reading 8 KB at a time, and returns the digest as 32 lowercase
 * hex characters, or null when the algorithm is missing or the read fails.
 */
package com.torlalin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具
 */
public class MD5Utils {

	/**
	 * 文件的 MD5 值 (32位小写十六进制), 读取失败时返回 null
	 */
	public static String getMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff turns the signed byte into 0..255 so %02x always prints two digits:
				// byte -1 becomes 255, printed "ff", and byte 5 prints "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including after a failed read; a failure to
			// close is only printed and doesn't change the result.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
