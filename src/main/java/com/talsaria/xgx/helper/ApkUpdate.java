/*
 * Checks which packages are installed, shows update dialogs that download a new APK in the
 * background and hand it to the system installer, and probes remote resources with HTTP GET. Both
 * dialog flows run an AsyncTask. onPreExecute shows a DownloadProgress on the UI thread, and
 * doInBackground calls downloadNewVersionApk, which streams the body to a file under
 * EnvConfig.SDCARD_DOWNLOAD_PATH while reporting progress. onPostExecute then either launches the
 * install intent with the returned path or sends message 0 to the caller's handler. An empty
 * string is the shared failure signal: the download returns it on any error, and callers test it
 * with StringUtils.isEmpty. All members are static and keep no state between calls.
 */
package com.talsaria.xgx.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.talsaria.core.exception.Logger;
import com.talsaria.core.util.FileUtil;
import com.talsaria.xgx.entity.LogVersionPo;
import com.talsaria.xgx.util.CopyFileUtil;
import com.talsaria.xgx.util.StringUtils;
import com.talsaria.xgx.widget.MyWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public final class ApkUpdate {

	private static final String TAG = "ApkUpdate";

	private static final String POS_PACK_NAME = "com.A3650.FSK_POS";

	private static final String CXTX_PACK_NAME = "com.ym.cxtx";

	private static final String CHJD_PACK_NAME = "com.ym.cxtx";

	private static final String PDF_PACK_NAME = "com.adobe.reader";// adobe

	public static final String POS_APK_DONNLOAD_URL = "http://pos-updates.example/pos_update/TB_FSK_POS/";

	/**
	 * getPosApkDownloadFullPath requests this page, reads a file name from its JSON reply and
	 * appends that name to the same download base.
	 */
	public static final String PARSE_POS_APK_NAME_URL = POS_APK_DONNLOAD_URL + "check_update.htm";

	// 是否已经安装pos
	public static boolean isInstallPosApk(Context ctx) {
		return isIntalledApk(ctx, POS_PACK_NAME);
	}

	// 是否已经安装adobe
	public static boolean isInstallPdfApk(Context ctx) {
		return isIntalledApk(ctx, PDF_PACK_NAME);
	}

	// 是否安装apk
	public static boolean isIntalledApk(Context ctx, String packageName) {
		// Stays false unless an exact name match is found, so an empty package list gives false.
		boolean hasInstalled = false;
		PackageManager pManager = ctx.getPackageManager();
		List<PackageInfo> pakageinfos = pManager.getInstalledPackages(0);
		// Scans every installed package (flags 0) and compares names exactly; null entries are
		// skipped and the first match ends the loop.
		for (int i = 0; i < pakageinfos.size(); i++) {
			PackageInfo p = pakageinfos.get(i);
			if (p != null && p.packageName.equals(packageName)) {
				hasInstalled = true;
				break;
			}
		}
		return hasInstalled;
	}

	/**
	 * 下载新版本软件
	 * 
	 * @param handler
	 *            消息处理器,
	 * @param web
	 */
	public static void startUpdateProgress(final Context ctx, final String serverAPKVersion,
			final Handler handler, final MyWebView web, final String apkUrl) {
		// If the version lookup fails this is an empty string, and the message is still built,
		// just with nothing after the current-version text.
		String currentVerionName = getVerName(ctx);
		StringBuffer sb = new StringBuffer();
		sb.append("发现手机拍照新版本,当前版本是");
		sb.append(currentVerionName);
		sb.append(",服务器版本是").append(serverAPKVersion);
		// setCancelable(false) on the shown dialog stops back-button dismissal, so the user must
		// pick one of the two buttons.
		new AlertDialog.Builder(ctx)
				.setTitle("软件更新").setMessage(sb.toString())// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The download runs off the UI thread; the dialog is dismissed as
								// soon as execute() returns, not when the download ends.
								new AsyncTask<Void, Void, String>() {
									private DownloadProgress dp;

									@Override
									protected void onPreExecute() {
										dp = new DownloadProgress(ctx);
										dp.show();
									}

									@Override
									protected String doInBackground(Void... params) {
										String returnValue = "";
										try {
											// 新版本存放路径 /fullpath/xxx.apk
											CopyFileUtil.copyFiletoSdcard(ctx);
											String downloadUrl = apkUrl;
											returnValue = downloadNewVersionApk(downloadUrl, dp);
										} catch (Exception Ex) {
											Logger.printStackTrace(TAG, Ex);
										}
										return returnValue;
									}

									@Override
									protected void onPostExecute(String downloadUrl) {
										// Closes the progress dialog on the UI thread whatever the
										// outcome, before the install or error step.
										if (dp != null) {
											dp.setFinish();
											dp.dismiss();
										}
										// An empty path means failure in the copy, the download or
										// the HTTP status; message what=0 tells the caller's
										// handler.
										if (!StringUtils.isEmpty(downloadUrl)) {
											// 安装下载后的apk
											install(ctx, downloadUrl);
										} else {
											// 下载错误
											handler.sendEmptyMessage(0);
										}
									}
								}.execute();

								dialog.dismiss();
							}
						}).setNegativeButton("取消",// 设置取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 点击取消按钮直接退出应用
								ActivityContextHolder.getHolder().getCtx().finish();
							}
						}).show().setCancelable(false);
	}

	/**
	 * 下载新版本软件
	 * 
	 * @param handler
	 *            消息处理器,
	 * @param web
	 */
	public static void startChangeVersionProgress(final Activity ctx,
			final LogVersionPo serverAPKVersionPo, final Handler handler, final MyWebView web,
			final String apkUrl) {
		StringBuffer sb = new StringBuffer();
		sb.append("发现神行太保新版本,当前版本是");
		// Shows the server record's version content after the current-version text; no local
		// version is read here.
		sb.append(serverAPKVersionPo.getVersion_content());
		// Unlike startUpdateProgress, this dialog has no negative button, stays cancelable and
		// skips the sdcard copy.
		new AlertDialog.Builder(ctx).setTitle("软件升级").setMessage(sb.toString())// 设置内容
				.setPositiveButton("请您升级",// 更新
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new AsyncTask<Void, Void, String>() {
									private DownloadProgress dp;

									@Override
									protected void onPreExecute() {
										dp = new DownloadProgress(ctx);
										dp.show();
									}

									@Override
									protected String doInBackground(Void... params) {
										String returnValue = "";
										try {
											String downloadUrl = apkUrl;
											// 新版本存放路径 /fullpath/xxx.apk
											returnValue = downloadNewVersionApk(downloadUrl, dp);
										} catch (Exception Ex) {
											Logger.printStackTrace(TAG, Ex);
										}
										return returnValue;
									}

									@Override
									protected void onPostExecute(String downloadUrl) {
										if (dp != null) {
											dp.setFinish();
											dp.dismiss();
										}
										if (!StringUtils.isEmpty(downloadUrl)) {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setDataAndType(Uri.fromFile(new File(downloadUrl)),
													"application/vnd.android.package-archive");
											// 安装请求码
											ctx.startActivityForResult(intent, 2);
										} else {
											// 下载错误
											handler.sendEmptyMessage(0);
										}
									}
								}.execute();

								dialog.dismiss();
							}
						}).show();
	}

	// 获取应用程序版本（versionCode）
	public static int getVerCode(Context context) {
		// -1 signals that the app's own package could not be found.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	// 获取应用程序版本（versionName）
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	/**
	 * 下载新版本
	 * 
	 * @param download_url
	 * @param sdCardPath
	 *            SD卡路径
	 * @return 新版本随机名称(路径)
	 */
	public static String downloadNewVersionApk(String download_url, String sdCardPath,
			DownloadProgress downloadProgress) {
		// A new client per call; its connection manager is shut down in finally so no connection
		// outlives the download.
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(download_url);
		InputStream is = null;
		String returnDownloadFileName = "";
		FileOutputStream fileOutputStream = null;
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// A missing entity or any status other than 200 leaves the result empty without
			// throwing, so callers treat it as failure.
			if (entity != null && response.getStatusLine().getStatusCode() == 200) {
				// Mode 0 reports the total; getContentLength gives -1 when the server sends no
				// length, and the cast passes that value on unchanged.
				long length = entity.getContentLength();
				// 0: 总长度
				downloadProgress.refresh((int) length, 0);

				is = entity.getContent();
				if (is != null) {
					File downloadDirectory = new File(sdCardPath);
					// 创建目录
					if (!downloadDirectory.exists()) {
						downloadDirectory.mkdirs();
					}
					// The name comes from FileUtil.getFileName on the URL; an existing file with
					// that name is overwritten.
					File file = new File(downloadDirectory, FileUtil.getFileName(download_url));// 随机名
					returnDownloadFileName = file.getPath();
					fileOutputStream = new FileOutputStream(file);

					byte[] buf = new byte[2 * 1024];
					int ch = -1;

					int byteReadCount = 0;// 当前读取的byte
					// Each chunk is written, then the running total is reported with mode 1; for a
					// 5000-byte body where every read fills the 2048-byte buffer, refresh gets
					// 2048, 4096, then 5000.
					while ((ch = is.read(buf)) != -1) {
						byteReadCount += ch;
						fileOutputStream.write(buf, 0, ch);
						// 1: 已读取长度
						downloadProgress.refresh(byteReadCount, 1);
					}

					fileOutputStream.flush();
				}
			}
		} catch (Exception e) {
			// 下载中断：不返回不完整的文件
			returnDownloadFileName = "";
			Logger.printStackTrace(TAG, e);
		} finally {
			// Closes output, then input, then shuts the client down; an IOException from a close
			// skips the remaining steps and is ignored.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}

				if (is != null) {
					is.close();
				}

				client.getConnectionManager().shutdown();

			} catch (IOException e) {
			}
		}
		return returnDownloadFileName;
	}

	/**
	 * 下载新版本
	 * 
	 * @param download_url
	 * @return 新版本随机名称(路径)
	 */
	public static String downloadNewVersionApk(String download_url, DownloadProgress downloadProgress) {
		// Default overload that downloads into EnvConfig.SDCARD_DOWNLOAD_PATH.
		return downloadNewVersionApk(download_url, EnvConfig.SDCARD_DOWNLOAD_PATH, downloadProgress);
	}

	public static String getPosApkDownloadFullPath() {
		// Get请求
		try {
			HttpRequest httpRequest = new HttpRequest(PARSE_POS_APK_NAME_URL);
			JSONObject jo = httpRequest.getResponsJSON();
			if (jo != null) {
				// success must be the text "true". A missing key makes getString throw, and that
				// error is caught, so the method returns the empty string.
				if ("true".equals(jo.getString("success"))) {
					String fileName = jo.getString("fileName");
					return POS_APK_DONNLOAD_URL + fileName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 安装APK
	 * 
	 * @param context
	 * @param path
	 */
	public static void install(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file: URI; the MIME type routes the intent to the package
		// installer.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 卸载APk
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void unstall(Context context, String packageName) {
		// The package: scheme tells ACTION_DELETE which app to remove.
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}

	/**
	 * 判断网络资源是否存在
	 * 
	 * @param src
	 * @return true-存在 false-不存在
	 */
	public static boolean isExistResources(String src) {
		boolean flag = false;

		// null or the literal "undefined" returns false without any network call.
		if (src == null || "undefined".equals(src)) {
			return false;

		}
		HttpClient client = new DefaultHttpClient();
		// 20-second connect and read timeouts bound the wait when the host is unreachable.
		client.getParams().setIntParameter("http.connection.timeout", 20000);
		client.getParams().setIntParameter("http.socket.timeout", 20000);

		HttpGet httpGet = new HttpGet(src);

		HttpResponse response = null;
		// Stays 0 when execute throws, so any network error gives false; only status 200 counts,
		// so a redirect or 204 also gives false.
		int stateCode = 0;

		try {
			// 在无网络的情况下这里执行抛异常IOException
			response = client.execute(httpGet);
			stateCode = response.getStatusLine().getStatusCode();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		flag = (stateCode == 200);

		return flag;
	}

	public static boolean isExistTips(Activity ctx, String downloadUrl, String message,
			DialogInterface.OnClickListener positiveListener) {
		// The probe runs on the calling thread; the warning appears only when the resource is
		// missing, and the result is returned either way.
		boolean isExist = isExistResources(downloadUrl);
		if (!isExist) {
			new AlertDialog.Builder(ctx).setTitle("警告").setMessage(message)// 设置内容
					.setPositiveButton("确定",// 设置确定按钮
							positiveListener).show();
		}
		return isExist;
	}

	/**
	 * 根据包名判断应用是否存在, 存在返回包名, 否则返回null (类似com.adobe.reader)
	 * 
	 * @param ctx
	 * @param packageName
	 *            com.baidu 类似的包名
	 * @return 包名或者null
	 */
	public static String getPackageName(Context ctx, String packageName) {
		PackageManager pManager = ctx.getPackageManager();
		List<PackageInfo> pakageinfos = pManager.getInstalledPackages(0);
		for (int i = 0; i < pakageinfos.size(); i++) {
			PackageInfo p = pakageinfos.get(i);
			// Substring match: the first listed package whose name contains the argument is
			// returned, so "com.x" also matches "com.x.y".
			if (p != null && p.packageName.contains(packageName)) {
				return p.packageName;
			}
		}
		return null;
	}

}
