/*
 * Null-tolerant string tests. isBlank and trimToEmpty use trim, so a string of spaces, tabs or
 * other characters up to U+0020 counts as blank.
 */
package com.talsaria.xgx.util;

/**
 * 字符串工具类
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}
}
