/*
 * Converts between dates and text with a new SimpleDateFormat on each call. All parsing goes
 * through parseDate, which is strict: the format is not lenient and the whole string must be
 * consumed, so an out-of-range day fails and so does trailing text. The callers turn that failure
 * into 0 or false.
 */
package com.talsaria.xgx.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	/**
	 * 日期按格式转为文字
	 */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 文字日期按格式转为毫秒数，不合法时返回0
	 */
	public static long format(String date, String pattern) {
		try {
			return parseDate(date, pattern).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 是否为合法日期，pattern为null时按yyyy-MM-dd判断
	 */
	public static boolean isValidDate(String date, String pattern) {
		if (StringUtils.isBlank(date)) {
			return false;
		}
		try {
			parseDate(date, pattern == null ? DEFAULT_PATTERN : pattern);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public static Date parseDate(String date, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = sdf.parse(date, pos);
		// An index short of the length means a valid date was followed by extra text.
		if (d == null || pos.getIndex() != date.length()) {
			throw new ParseException("Unparseable date: " + date, pos.getErrorIndex());
		}
		return d;
	}
}
