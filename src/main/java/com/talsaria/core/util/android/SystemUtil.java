/*
 * Reads the SIM serial number through TelephonyManager, and returns null when the telephony
 * service is unavailable or the SIM state is anything but ready.
 */
package com.talsaria.core.util.android;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 系统信息工具类
 */
public class SystemUtil {

	/**
	 * 获取SIM卡序列号，没有SIM卡时返回null
	 */
	public static String getSim(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return null;
		}
		return tm.getSimSerialNumber();
	}
}
