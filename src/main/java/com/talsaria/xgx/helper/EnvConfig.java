/*
 * Resolves the app's environment-specific settings when the class is first loaded. The static
 * block runs init, which reads the env string resource and maps it to a SERVICE_URL constant. It
 * then fills the public static fields with login, upload and web-root addresses, external-storage
 * folders and video locations. Later fields are built from earlier ones, so init's order matters:
 * IP must be chosen before the web roots, and the web root before the service, static and download
 * URLs. getAppstoreService and isDev re-read the same resource on each call, and getCameraSize
 * picks a size from the device model.
 */
package com.talsaria.xgx.helper;

import android.os.Build;
import android.os.Environment;

import com.talsaria.xgx.browsermobile.R;

/**
 * Every setting is a public static field with no locking, so callers read and may overwrite the
 * values directly. A later init call recomputes the derived fields from the current IP.
 */
public class EnvConfig {
	/**
	 * Service base URL. In DEV it equals WEB_ROOT_CONTEXT_PATH; otherwise it is that root plus
	 * /service.
	 */
	public static String APP_CONTEXT_PATH;
	public static String SERVER_UPDATE_URL;
	public static String PAD_NOT_CONNECT_SERVER_ERROR;
	public static String LOGIN_URL; // 登录地址
	/**
	 * Server host used to build the web roots. init fills it only while it is null, so a value
	 * assigned earlier, or left from a previous init call, wins over the per-environment default.
	 * In DEV it is always replaced by the local_ip resource.
	 */
	public static String IP;
	public static String ybPackage; 
	
	/**
	 * Package-name pairs chosen per environment; several environments share the same pair.
	 */
	public static String androidPackage;
	
	/**
	 * 上传图片的地址
	 */
	public static String picUploadUrl;
	/**
	 * 上传Url地址给地址库得地址
	 */
	public static String picUploadDbUrl;
	
	/**
	 * This initializer runs before the static block, while STATIC_CONTEXT_PATH is still unset, so
	 * the field holds null until init assigns the bundled asset login page.
	 */
	public static String URL = EnvConfig.STATIC_CONTEXT_PATH;
	/**
	 * Only FT, PUBLIC_PROD, NEW_FT, NEW_PUBLIC_SIT and NEW_PUBLIC_UAT assign this directly; for
	 * every other environment init copies LOGIN_URL into it.
	 */
	public static String UPDATE_APK_URL;     //更新地址
	public static String SDCARD_SXTBWEB_PATH;
	public static String DOWNLOAD_APK_PATH;
	public static String SDCARD_DATABASE_PATH;
	public static String SDCARD_SXTBWEB_ROOT_PATH;
	public static String SDCARD_LOGS_PATH;
	public static String SDCARD_WALL_PAPER_PATH;
	public static String SDCARD_DOWNLOAD_PATH;
	public static String SDCARD_VIDEO_PATH;
	public static String SDCARD_LOVE_VIDEO_PATH; // 爱意视频
	public static String SDCARD_AROUND_VIDEO_PATH; // 家人环绕视频
	public static String SDCARD_GROUP2_VIDEO_PATH; // 全家福视频
	public static String SDCARD_GROUP3_VIDEO_PATH; // 团队合作3
	public static String SDCARD_GROUP4_VIDEO_PATH; // 团队合作4
	public static String SDCARD_START1_VIDEO_PATH; // 开头视频
	public static String SDCARD_START_VIDEO_PATH; // 开头视频
	public static String SDCARD_COMPANY_VIDEO_PATH; // 公司介绍视频
	public static String SDCARD_SXTBWEB_DBPATH;
	public static String WEB_ROOT_CONTEXT_PATH;
	public static String STATIC_CONTEXT_PATH;
	
	public static String DOWNLOAD_LOVE_VIDEO_PATH; // 爱意视频
	public static String DOWNLOAD_AROUND_VIDEO_PATH; // 家人环绕视频
	public static String DOWNLOAD_GROUP2_VIDEO_PATH; // 全家福视频
	public static String DOWNLOAD_GROUP3_VIDEO_PATH; // 团队合作3
	public static String DOWNLOAD_GROUP4_VIDEO_PATH; // 团队合作4
	public static String DOWNLOAD_START1_VIDEO_PATH; // 开头视频
	public static String DOWNLOAD_COMPANY_VIDEO_PATH; // 公司介绍视频
	public static String DOWNLOAD_ROOT_CONTEXT_PATH;
	
	public static String DOWNLOAD_URL;
	public static String PDF_DOWNLOAD_URL;
	
	
	/**
	 * Environment names accepted in the env string resource. init and getAppstoreService resolve
	 * the resource with valueOf, so the string must match a constant name exactly or valueOf
	 * throws IllegalArgumentException. isDev compares against toString, which returns the constant
	 * name.
	 */
	public enum SERVICE_URL {
		DEV("DEV"), FT("FT"), UAT("UAT"), PUBLIC_UAT("PUBLIC_UAT"), EXERCISE("EXERCISE"), PUBLIC_EXERCISE("PUBLIC_EXERCISE"), PROFILER(
				"PROFILER"), 
		
		PROD("PROD"), 
		
		// 生产
		PUBLIC_PROD("PUBLIC_PROD"), 
		PUBLIC_FT("PUBLIC_FT"), 
		SIT("SIT"), 
		PUBLIC_SIT("PUBLIC_SIT"), 
		PRE_PROD("PRE_PROD"),
		
		
		NEW_FT("NEW_FT"), // 测试环境
		NEW_SIT("NEW_SIT"), // SIT环境
		NEW_PUBLIC_SIT("NEW_PUBLIC_SIT"), // 公网SIT环境
		NEW_PUBLIC_UAT("NEW_PUBLIC_UAT") ; // 公网UAT
		

		private String value;

		SERVICE_URL(String value) {
			this.value = value;
		}

	}

	static {
		// Runs once, on first use of the class, so the context in ActivityContextHolder must
		// already be available at that moment.
		init();
	}

	public static void init() {
		String env = ActivityContextHolder.getHolder().getCtx().getString(R.string.env);

		SERVICE_URL serviceurl = SERVICE_URL.valueOf(env);
		// DEV has no case here and leaves the address fields untouched; the isDev branch further
		// down supplies its IP and web roots.
		switch (serviceurl) {
		case FT: 
			LOGIN_URL = "http://10.192.19.68/public-ease-sdk.interface.php";
			UPDATE_APK_URL = "http://10.192.19.68/svc/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "10.192.113.52";
			}
			androidPackage = "com.talsaria.xgxft";
			ybPackage = "com.talsaria.sxtbybft";
			picUploadUrl = "http://10.192.113.52/eup-file/file/upload.do";
			picUploadDbUrl = "http://10.192.113.52/eup-file/file/uploadFile.do";
			break;

		case UAT:
			LOGIN_URL = "http://10.192.113.124/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "10.196.19.48";
			}
			androidPackage = "com.talsaria.xgxuat";
			ybPackage = "com.talsaria.sxtbybuat";
			picUploadUrl = "http://10.196.19.48/eup-file/file/upload.do";
			picUploadDbUrl = "http://10.196.19.48/eup-file/file/uploadFile.do";
			break;

		case PUBLIC_UAT:
			LOGIN_URL = "http://10.192.113.124/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "203.0.113.10";
			}
			androidPackage = "com.talsaria.xgxuat";
			ybPackage = "com.talsaria.sxtbybuat";
			picUploadUrl = "http://203.0.113.10/eup-file/file/upload.do";
			picUploadDbUrl = "http://203.0.113.10/eup-file/file/uploadFile.do";
			
			break;

		case EXERCISE:
			LOGIN_URL = "http://10.192.113.16/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "10.192.113.50";
			}
			androidPackage = "com.talsaria.xgxexercise";
			ybPackage = "com.talsaria.sxtbybexercise";
			picUploadUrl = "http://10.192.113.50/eup-file/file/upload.do";
			picUploadDbUrl = "http://10.192.113.50/eup-file/file/uploadFile.do";
			break;
			
			
		case PUBLIC_EXERCISE:
			LOGIN_URL = "http://10.192.113.16/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "203.0.113.11";
			}
			androidPackage = "com.talsaria.xgxexercise";
			ybPackage = "com.talsaria.sxtbybexercise";
			
			picUploadUrl = "http://203.0.113.11/eup-file/file/upload.do";
			picUploadDbUrl = "http://203.0.113.11/eup-file/file/uploadFile.do";
			break;
			
		case PROFILER:
			LOGIN_URL = "http://10.192.113.16/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "10.196.34.5";
			}
			androidPackage = "com.talsaria.xgxprofiler";
			ybPackage = "com.talsaria.sxtbybprofiler";

			picUploadUrl = "http://10.196.34.5/eup-file/file/upload.do";
			picUploadDbUrl = "http://10.196.34.5/eup-file/file/uploadFile.do";
			break;
		case PROD:
			LOGIN_URL = "http://10.192.113.16/public-ease-sdk.interface.php";

			if (IP == null) {
				IP = "10.190.176.24";
			}
			androidPackage = "com.talsaria.xgx";
			ybPackage = "com.talsaria.sxtbyb";

			picUploadUrl = "http://10.190.176.24/eup-file/file/upload.do";
			picUploadDbUrl = "http://10.190.176.24/eup-file/file/uploadFile.do";
			break;
		case PUBLIC_PROD:
			LOGIN_URL = "http://gateway.example/public-ease-sdk.interface.php";
			UPDATE_APK_URL = "http://gateway.example/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "web.example";
			}
			androidPackage = "com.talsaria.xgx";
			ybPackage = "com.talsaria.sxtbyb";

			picUploadUrl = "http://files.example/eup-file/file/upload.do";
			picUploadDbUrl = "http://files.example/eup-file/file/uploadFile.do";
			break;
		case PUBLIC_FT:
			LOGIN_URL = "http://10.192.113.16/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "203.0.113.12";
			}
			androidPackage = "com.talsaria.xgx";
			ybPackage = "com.talsaria.sxtbyb";

			picUploadUrl = "http://203.0.113.12/eup-file/file/upload.do";
			picUploadDbUrl = "http://203.0.113.12/eup-file/file/uploadFile.do";
			break;
		case SIT:
			LOGIN_URL = "http://10.192.113.16/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "10.192.113.103";
			}
			androidPackage = "com.talsaria.xgxft";
			ybPackage = "com.talsaria.sxtbybft";

			picUploadUrl = "http://10.192.113.103/eup-file/file/upload.do";
			picUploadDbUrl = "http://10.192.113.103/eup-file/file/uploadFile.do";
			break;
		case PUBLIC_SIT:
			LOGIN_URL = "http://203.0.113.14/svc/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "203.0.113.13";
			}
			androidPackage = "com.talsaria.xgxuat";
			ybPackage = "com.talsaria.sxtbybuat";

			picUploadUrl = "http://203.0.113.13/eup-file/file/upload.do";
			picUploadDbUrl = "http://203.0.113.13/eup-file/file/uploadFile.do";
			break;
		case PRE_PROD:
			LOGIN_URL = "http://10.192.113.16/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "10.194.176.24";
			}
			androidPackage = "com.talsaria.xgx";
			ybPackage = "com.talsaria.sxtbyb";

			picUploadUrl = "http://10.194.176.24/eup-file/file/upload.do";
			picUploadDbUrl = "http://10.194.176.24/eup-file/file/uploadFile.do";
			break;
		case NEW_FT:
			LOGIN_URL = "http://10.192.19.68/public-ease-sdk.interface.php";
			UPDATE_APK_URL = "http://10.192.19.68/svc/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "10.196.38.104";
			}
			androidPackage = "com.talsaria.xgxft";
			ybPackage = "com.talsaria.sxtbybft";
			
			picUploadUrl = "http://10.192.113.52/eup-file/file/upload.do";
			picUploadDbUrl = "http://10.192.113.52/eup-file/file/uploadFile.do";
			break;
		case NEW_SIT:
			LOGIN_URL = "http://10.192.113.16/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "10.196.38.102";
			}
			androidPackage = "com.talsaria.xgxuat";
			ybPackage = "com.talsaria.sxtbybuat";
			
			picUploadUrl = "http://10.192.113.103/eup-file/file/upload.do";
			picUploadDbUrl = "http://10.192.113.103/eup-file/file/uploadFile.do";
			break;
		case NEW_PUBLIC_SIT:
			LOGIN_URL = "http://203.0.113.14/svc/public-ease-sdk.interface.php";
			UPDATE_APK_URL = "http://203.0.113.14/svc/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "203.0.113.15";
			}
			androidPackage = "com.talsaria.xgxuat";
			ybPackage = "com.talsaria.sxtbybuat";
			
			picUploadUrl = "http://203.0.113.13/eup-file/file/upload.do";
			picUploadDbUrl = "http://203.0.113.13/eup-file/file/uploadFile.do";
			break;
			
		case NEW_PUBLIC_UAT:
			LOGIN_URL = "http://203.0.113.16/svc/public-ease-sdk.interface.php";
			UPDATE_APK_URL = "http://203.0.113.16/svc/public-ease-sdk.interface.php";
			if (IP == null) {
				IP = "203.0.113.17";   
			}
			androidPackage = "com.talsaria.xgxuat";
			ybPackage = "com.talsaria.sxtbybuat";
			
			picUploadUrl = "http://203.0.113.17/eup-file/file/upload.do";
			picUploadDbUrl = "http://203.0.113.10/eup-file/file/uploadFile.do";
			break;
		}
		
		// Runs after the switch so that environments without their own update address fall back to
		// the login endpoint. Because the check is on null, a value left from an earlier init call
		// is kept.
		if (UPDATE_APK_URL == null) {
			UPDATE_APK_URL = LOGIN_URL;
		}
		// The root is external storage plus /sxtbweb/ plus the package of the context's class. For
		// example, a context class in com.a.b with storage at /storage/x gives
		// /storage/x/sxtbweb/com.a.b. The database, logs, download, wallpaper and video folders
		// below hang off this root, so it must be set first.
		SDCARD_SXTBWEB_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sxtbweb/"
				+ ActivityContextHolder.getHolder().getCtx().getClass().getPackage().getName();
		// This database folder sits directly under /sxtbweb beside the per-package roots, not
		// inside one, so every package shares it.
		SDCARD_SXTBWEB_DBPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sxtbweb/"
				+ "sxtbwebdbpath";
		SDCARD_DATABASE_PATH = SDCARD_SXTBWEB_ROOT_PATH + "/database";
		SDCARD_LOGS_PATH = SDCARD_SXTBWEB_ROOT_PATH + "/logs";
		SDCARD_DOWNLOAD_PATH = SDCARD_SXTBWEB_ROOT_PATH + "/download";
		SDCARD_WALL_PAPER_PATH = SDCARD_SXTBWEB_ROOT_PATH + "/sxtbwallpaper";
		SDCARD_VIDEO_PATH = SDCARD_SXTBWEB_ROOT_PATH + "/videos";
		// This is a fixed literal, not derived from Environment, so it can differ from the roots
		// above on devices whose external storage is mounted elsewhere.
		SDCARD_SXTBWEB_PATH = "/sdcard/sxtbweb/";
		DOWNLOAD_APK_PATH = SDCARD_DOWNLOAD_PATH + "/apk";

		if (isDev()) {
			IP = ActivityContextHolder.getHolder().getCtx().getString(R.string.local_ip);
			WEB_ROOT_CONTEXT_PATH = "http://" + IP + ":8080";
			APP_CONTEXT_PATH = WEB_ROOT_CONTEXT_PATH;
		} else {
			WEB_ROOT_CONTEXT_PATH = "http://" + IP + "/sxtbweb";
			APP_CONTEXT_PATH = WEB_ROOT_CONTEXT_PATH + "/service";
		}

		STATIC_CONTEXT_PATH = WEB_ROOT_CONTEXT_PATH + "/static";

		SDCARD_LOVE_VIDEO_PATH = SDCARD_VIDEO_PATH + "/baofeng.mp4";
		SDCARD_AROUND_VIDEO_PATH = SDCARD_VIDEO_PATH + "/around.mp4";
		SDCARD_GROUP2_VIDEO_PATH = SDCARD_VIDEO_PATH + "/group2.mp4";
		SDCARD_GROUP3_VIDEO_PATH = SDCARD_VIDEO_PATH + "/group3.mp4";
		SDCARD_GROUP4_VIDEO_PATH = SDCARD_VIDEO_PATH + "/group4.mp4";
		SDCARD_START1_VIDEO_PATH = SDCARD_VIDEO_PATH + "/start1.mp4";
		// Both start-video fields resolve to the same start1.mp4 file.
		SDCARD_START_VIDEO_PATH = SDCARD_VIDEO_PATH + "/start1.mp4";
		SDCARD_COMPANY_VIDEO_PATH = SDCARD_VIDEO_PATH + "/company.mp4";

		// 服务器软件版本更新地址
		SERVER_UPDATE_URL = APP_CONTEXT_PATH + "/versionUpdate";

		PAD_NOT_CONNECT_SERVER_ERROR = "连接神行太保服务器失败或网络连接超时,请重试!";
		// 登录地址
		URL = "file:///android_asset/static/login.html";

		// These download paths are relative and carry no host, unlike DOWNLOAD_URL and
		// PDF_DOWNLOAD_URL, which are prefixed with the web root.
		DOWNLOAD_LOVE_VIDEO_PATH = "/video/baofeng.mp4";
		DOWNLOAD_AROUND_VIDEO_PATH = "/video/around.mp4";
		DOWNLOAD_GROUP2_VIDEO_PATH = "/video/group2.mp4";
		DOWNLOAD_GROUP3_VIDEO_PATH = "/video/group3.mp4";
		DOWNLOAD_GROUP4_VIDEO_PATH = "/video/group4.mp4";
		DOWNLOAD_START1_VIDEO_PATH = "/video/start1.mp4";
		DOWNLOAD_COMPANY_VIDEO_PATH = "/video/company.mp4";
		DOWNLOAD_URL = WEB_ROOT_CONTEXT_PATH + "/video/start1.mp4";
		PDF_DOWNLOAD_URL = WEB_ROOT_CONTEXT_PATH + "/upload/pdf.apk";

	}

	/**
	 * Maps the current environment to a service class name. Only FT, PUBLIC_UAT, PUBLIC_EXERCISE,
	 * PUBLIC_PROD and PRE_PROD have their own names; every other constant, DEV included, gets the
	 * same name as FT. The env resource is re-read on each call, and an unrecognised value throws
	 * from valueOf before the switch is reached.
	 */
	public static String getAppstoreService() {
		String service = "com.returntoappstore.CpicAppstoreServiceft";
		String env = ActivityContextHolder.getHolder().getCtx().getString(R.string.env);

		SERVICE_URL serviceurl = SERVICE_URL.valueOf(env);
		switch (serviceurl) {
		case FT:
			service = "com.returntoappstore.CpicAppstoreServiceft";
			break;

		case PUBLIC_UAT:
			service = "com.returntoappstore.CpicAppstoreServiceuat";
			break;

		case PUBLIC_EXERCISE:
			service = "com.returntoappstore.CpicAppstoreServicetest";
			break;

		case PUBLIC_PROD:
			service = "com.returntoappstore.CpicAppstoreService";
			break;
		case PRE_PROD:
			service = "com.returntoappstore.CpicAppstoreServicepre";
			break;
		default:
			service = "com.returntoappstore.CpicAppstoreServiceft";
			break;
		}
		return service;
	}

	/**
	 * Compares the env resource with the DEV constant's name on every call and caches nothing.
	 * init uses it to switch to the local_ip host on port 8080.
	 */
	public static boolean isDev() {
		return SERVICE_URL.DEV.toString().equals(ActivityContextHolder.getHolder().getCtx().getString(R.string.env));
	}

	// 返回摄像头支持的分辨率
	public static int[] getCameraSize() {
		// Returns a fresh two-element array with the width at index 0 and the height at index 1.
		// The size is chosen by an exact, case-sensitive match on Build.MODEL, and any model not
		// listed gets 640 by 480.
		int sizes[] = new int[2];
		if ("GT-P5200".equals(Build.MODEL)) {
			sizes[0] = 1280;
			sizes[1] = 960;
		} else if ("GT-P7500".equals(Build.MODEL) || "IdeaTab S6000-H".equals(Build.MODEL)) {
			sizes[0] = 1024;
			sizes[1] = 768;
		} else if ("IdeaTab S6000-H".equals(Build.MODEL)) {
			sizes[0] = 1024;
			sizes[1] = 768;
		} else {
			// 默认返回640*480
			sizes[0] = 640;
			sizes[1] = 480;
		}
		return sizes;
	}

}
