/*
 * Null-tolerant string checks. find returns false when either argument is null, and true for an
 * empty part, since indexOf of an empty string is 0.
 */
package com.talsaria.core.util;

/**
 * 判断工具类
 */
public class IsUtil {

	/**
	 * 字符串是否为null或空串
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 在text中查找part，找到返回true
	 */
	public static boolean find(String text, String part) {
		if (text == null || part == null) {
			return false;
		}
		return text.indexOf(part) != -1;
	}
}
