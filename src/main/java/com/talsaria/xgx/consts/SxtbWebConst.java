/*
 * Groups the fixed values shared across the app: service names per environment, intent extra keys,
 * environment names, request codes for started activities, package names of external apps, MPos
 * settings, and a table of POS error codes with readable descriptions. Everything is static; only
 * PosError has behaviour, a lookup from a returned code string to its enum entry.
 */
package com.talsaria.xgx.consts;

public class SxtbWebConst {

	public static class AppstoreService {// 应用商店服务编号
		public static final String PUBLIC_PROD_SERVICE = "com.returntoappstore.CpicAppstoreService";// 生产环境
		public static final String PUBLIC_UAT_SERVICE = "com.returntoappstore.CpicAppstoreServiceuat";// 测试环境
		public static final String PUBLIC_EXERCISE_SERVICE = "com.returntoappstore.CpicAppstoreServicetest";// 练兵场
		public static final String PRE_PROD_SERVICE = "com.returntoappstore.CpicAppstoreServicepre";// 预生产环境
		public static final String FT_SERVICE = "com.returntoappstore.CpicAppstoreServiceft";// 功能测试环境
	}

	/**
	 * The values equal the constant names; this nested class has the same simple name as
	 * android.os.Bundle, so a file using both must qualify one of them.
	 */
	public static class Bundle {
		public static final String BUNDLE_NAME_DOWNLOAD_URL = "BUNDLE_NAME_DOWNLOAD_URL";
		public static final String BUNDLE_NAME_APK_DRIVER = "BUNDLE_NAME_APK_DRIVER";
	}

	public static class Environment {// 当前所处环境
		public static final String DEV = "DEV";// 开发环境
		public static final String PUBLIC_PROD = "PUBLIC_PROD";// 生产环境
		public static final String PUBLIC_UAT = "PUBLIC_UAT";// 测试环境
		public static final String EXERCISE = "EXERCISE";// 练兵场
		public static final String FT = "FT";// 功能测试环境
	}

	/**
	 * Each value must stay distinct, since the code returned to onActivityResult is the only way
	 * to tell which external driver came back.
	 */
	public static class RequestCode {// startActivityResult专用编号，勿动
        public static final int REQUEST_CODE_FINISH = -1;
        public static final int REQUEST_CODE_PDF_DRIVER = 6;//pdf驱动
        public static final int REQUEST_CODE_AUDIO_POS_DRIVER = 7;//拔插POS驱动
        public static final int REQUEST_CODE_KUAISHUA_DRIVER = 8;//快刷POS驱动
        public static final int REQUEST_CODE_MPOS_DRIVER_INSTALL = 9;//MPOS驱动安装
        public static final int REQUEST_CODE_MPOS_DRIVER_ACTIVATION = 10;//MPOS驱动激活
        public static final int REQUEST_CODE_CXTX_DRIVER = 11;//存折填写
        public static final int REQUEST_CODE_CHJD_DRIVER = 12;//出行推修证件识别
	}
	
	public static class APKDriver {// APK包名
	    public static final String PDF_DRIVER = "com.adobe.reader";//PDF驱动
		public static final String AUDIO_POS_DRIVER = "com.A3650.FSK_POS";//拔插POS软件
		public static final String KUAISHUA_DRIVER = "com.bill99.kuaishua";//快刷POS软件
		/**
		 * Same package name as MPos.packageName below.
		 */
		public static final String MPOS_DRIVER = "com.alipay.android.mobilepos";//MPOS安卓内核版软件
		public static final String CXTX_DRIVER = "com.ym.cxtx";//存折填写
		public static final String CHJD_DRIVER = "com.ym.cjd";//出行推修证件识别
	}
	
	public static class MPosService {// MPos服务编号
		public static final String MPOS_ACTIVATION_SERVICE = "merchant_init";// MPos激活服务
		public static final String PAY_SERVICE = "merchant_pos";// 支付服务
	}

	public static class MPos {// MPos配置
		// 服务编号
		public static final String packageName = "com.alipay.android.mobilepos";
		public static final String serviceClassName = "com.alipay.android.action.Mobilepos";

		// 公共配置
		public static final String MD5_KEY = "YOUR_MD5_KEY";
		public static final String SERVICE_URL = "https://mobilepos.alipay.com/latest_version.htm?os=android";

		/**
		 * Not final, so these can be set at runtime.
		 */
		public static String partner = "YOUR_PARTNER_ID";
		public static String seller = "YOUR_PARTNER_ID";
	}
	
	/**
	 * Every entry's code equals its constant name, and desc is the message to show for that
	 * status.
	 */
	public static enum PosError {// 配置和status对应
		ERR_DUPLICATED_OUT_TRADE_NO("ERR_DUPLICATED_OUT_TRADE_NO", "重复的外部交易号"), 
		ERR_INVALID_SIGN("ERR_INVALID_SIGN", "签名不正确"), 
		ERR_INVALID_PARTNER_STATUS("ERR_INVALID_PARTNER_STATUS", "外部商户状态不正常"),
		ERR_COMMON("ERR_COMMON", "无法定位具体原因的错误"),
		ERR_INVALID_PID("ERR_INVALID_PID", "不合法的授权码，或者该商户没有签约"),
		IND_ERR_INVALID_AID("IND_ERR_INVALID_AID", "您不具备本软件收款权限，请检查是否正确授权。"),
		IND_ERR_NOT_EXIST_MID("IND_ERR_NOT_EXIST_MID", "公司号不存在"),
		IND_ERR_NOT_EXIST_AID("IND_ERR_NOT_EXIST_AID", "授权码不存在"),
		IND_ERR_NOT_EXIST_SELLER("IND_ERR_NOT_EXIST_SELLER", "卖家不存在"),
		IND_ERR_NOT_EXIST_PARTNER("IND_ERR_NOT_EXIST_PARTNER", "商户不存在"),
		IND_ERR_INVALID_PARTNER("IND_ERR_INVALID_PARTNER", "商户没有签约超级收款"),
		IND_ERR_INVALID_MPOS_ID("IND_ERR_INVALID_MPOS_ID", "客户端的授权已经失效，请重新激活"),
		IND_ERR_INVALID_MID("IND_ERR_INVALID_MID", "您不具备本软件收款权限，请检查是否正确授权。"),
		IND_ERR_CLIENT_NEED_UPDATE("IND_ERR_CLIENT_NEED_UPDATE", "行业客户端可更新"),
		IND_ERR_INVALID_SIGN("IND_ERR_INVALID_SIGN", "签名失败");
		
		private String code;// 错误编号

		private String desc;// 错误描述

		private PosError(String code, String desc) {
			this.code = code;
			this.desc = desc;
		}

		public final String getCode() {
			return code;
		}

		public final String getDesc() {
			return desc;
		}

		/**
		 * Works like a case-insensitive valueOf that returns null instead of throwing:
		 * "err_common" gives ERR_COMMON, while an unknown or null code gives null, because
		 * equalsIgnoreCase(null) is false.
		 */
		public static PosError getEnumByCode(String code) {
			for (PosError ie : PosError.values()) {
				if (ie.getCode().equalsIgnoreCase(code)) {
					return ie;
				}
			}
			return null;
		}
	}

}
