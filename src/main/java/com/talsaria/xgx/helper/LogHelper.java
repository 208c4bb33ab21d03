/*
 * Writes each message at info level to the Android log under the jslog tag.
 */
package com.talsaria.xgx.helper;

import android.util.Log;

/**
 * 供页面js(jslog)输出日志
 */
public class LogHelper {

	private static final String TAG = "jslog";

	public void log(String msg) {
		Log.i(TAG, msg);
	}
}
