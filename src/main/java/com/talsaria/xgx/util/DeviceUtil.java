/*
 * Gathers device identifiers: the Android ID, a serial number, the SIM serial and a local IP
 * address, plus a model code and a vendor code derived from Build.MODEL. getDeviceSN depends on
 * getPadFirm, which depends on getPadModel. Models in that table count as one vendor and all
 * others as the other, and that choice decides whether the telephony device ID is tried before the
 * serial files are read. Failures are mostly logged and turned into empty strings.
 * InputSnCodeToSdcard is the exception: it throws SecurityException when its script cannot run.
 */
package com.talsaria.xgx.util;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtil {
	
	private static final String MODEL_V2 = "V2";
	private static final String MODEL_S2 = "S2";
	private static final String MODEL_S1 = "S1";
	
	public static final int PAD_LENOVO = 1;
	public static final int PAD_SAMSUNG = 2;


	public static String getAndroidID(Context mContext) {
		String ANDROID_ID = "";
		if (mContext != null) {
			ANDROID_ID = Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		return ANDROID_ID;
	}
	/**
	 * 功能: 获取device sn，非联想设备先取设备号，取不到时从特定文件中获取
	 * @param ctx
	 * @return String <br />
	 */
	public static String getDeviceSN(Context ctx) {
		String sn_number = "";
		// For a model not in getPadModel's table, the telephony device ID is used when it is
		// non-empty; mapped models always go to the file fallback.
		if (PAD_LENOVO != getPadFirm()) {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String deviceId = tm.getDeviceId();
				if (deviceId != null && !"".equals(deviceId)) {
					return deviceId.trim();
				}
			}
		}
		String path = "/proc/sn_number";
		//兼容v2
		boolean flag = "IdeaTabV2010A".equals(android.os.Build.MODEL);
		if(flag){
			path = "/sdcard/sn.txt";
		}
		File file = new File(path);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = reader.readLine();
			if (tempString != null) {
				sn_number = tempString;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		//如果读不到sn码，则写入sn码
		if(flag && StringUtils.isBlank(sn_number.trim())){
			sn_number = InputSnCodeToSdcard();
		}
		return sn_number.trim();
	}
	
	
	public static String InputSnCodeToSdcard() {
		try {
			Runtime.getRuntime().exec("/system/bin/rootcall.sh").waitFor();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new SecurityException();
		}
		SystemClock.sleep(10);
		String result = "";
		InputStream in = null;// IO流
		String path = "/sdcard/sn.txt";
		File file = new File(path);
		try {
			in = new FileInputStream(file);
			byte[] re = new byte[1024];
			// On a short first read, the unfilled zero bytes decode to U+0000 characters, which
			// trim() strips along with whitespace.
			while (in.read(re) != -1) {
				result = result + new String(re);
				result = result.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	/**
	 * 功能: 获取手机卡的串号
	 * @param ctx
	 * @return String <br />
	 */
	public static String getSIM(Context ctx) {

		String sim = null;
		if(ctx!=null){
			sim = com.talsaria.core.util.android.SystemUtil.getSim(ctx);
		}
		return sim == null ? "" : sim.trim();
	}

	/**
	 * 功能：获取本地系统ip地址
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address in enumeration order, which may be
					// IPv4 or IPv6; the method returns "" when there is none or on
					// SocketException.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(DeviceUtil.class.getCanonicalName(), "get local ip address got error: ", ex);
		}
		return "";
	}

	/**
	 * 功能: 获取型号 
	 * @return String <br />
	 */
	public static String getPadModel(){
		//兼容V2
		if ("IdeaTabV2010A".equals(android.os.Build.MODEL)){
			return MODEL_V2;
		}else if("lepad_001b".equals(android.os.Build.MODEL)){
			return MODEL_S1;
		}else if("lepad_001n".equals(android.os.Build.MODEL)){
			return MODEL_S1;
		}else {
			return android.os.Build.MODEL;
		}
	}
	/**
	 * 功能: 获取该型号属于联想或者三星
	 * @return int <br />
	 */
	public static int getPadFirm(){
		//三星
		if(android.os.Build.MODEL.equals(getPadModel())){
			return PAD_SAMSUNG;
		}
		//其他 
		else{
			return PAD_LENOVO;
		}
	}
}
