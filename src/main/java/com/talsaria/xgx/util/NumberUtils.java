/*
 * Parses trimmed text as an int, returning 0 for null, non-numeric or out-of-range text.
 */
package com.talsaria.xgx.util;

/**
 * 数字工具类
 */
public class NumberUtils {

	/**
	 * 文字转int，不是数字时返回0
	 */
	public static int toInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
