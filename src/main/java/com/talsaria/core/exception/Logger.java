/*
 * Sends an exception to the Android error log with its message and stack trace.
 */
package com.talsaria.core.exception;

import android.util.Log;

/**
 * 异常日志
 */
public class Logger {

	public static void printStackTrace(String tag, Exception e) {
		Log.e(tag, e.getMessage(), e);
	}
}
