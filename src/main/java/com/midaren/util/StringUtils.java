/*
 * Scans a string for any character that Character.isWhitespace accepts; an empty string gives
 * false and null throws.
 */
package com.midaren.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/** 是否包含空白字符(空格、制表符、换行等) */
	public static boolean hasSpaceCharacter(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
