/*
 * Returns what follows the last slash, so a/b/c.txt gives c.txt; a string without a slash comes
 * back whole.
 */
package com.talsaria.core.util;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 取url中最后一个"/"之后的文件名
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
