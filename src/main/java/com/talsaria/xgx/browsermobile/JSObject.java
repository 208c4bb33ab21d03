/*
 * Exposes native methods for the page's JavaScript to call, all working against one hosting
 * WebActivity and the Handler supplied at construction. Most methods pack their arguments into a
 * Message (in obj or in a Bundle) under a numeric code and send it to that handler, so the
 * receiving side does the on-screen work. The others do file or network work themselves and answer
 * by loading a "javascript:callback(...)" URL into the WebView. setSSOParam fills the SSO query
 * string that androidAjax and getEmpNoPad later append to their URLs. The showingCareerDialog flag
 * and the activity's date widget together gate popups so that only one shows at a time. File
 * access is confined to EnvConfig base directories through isWithinDirectory.
 */
package com.talsaria.xgx.browsermobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.talsaria.xgx.entity.DateEntity;
import com.talsaria.xgx.entity.Feedback;
import com.talsaria.xgx.entity.LogVersionPo;
import com.talsaria.xgx.helper.Ajax;
import com.talsaria.xgx.helper.ApkUpdate;
import com.talsaria.xgx.helper.EnvConfig;
import com.talsaria.xgx.sxtbweb.mam.DataStorage;
import com.talsaria.xgx.util.AlgorithmUtil;
import com.talsaria.xgx.util.FileUtil;
import com.talsaria.xgx.util.NumberUtils;
import com.talsaria.xgx.util.TypeTransformUtil;
import com.talsaria.xgx.widget.SearchDialog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android与JavaScript通讯: 提供给页面JS调用的本地方法。
 */
public class JSObject {

	static final int CAMERA_RESULT = 0;

	/**
	 * Set to true when the career search activity is launched. Only setShowingCareerDialog resets
	 * it, and while it is true isShowingAlertWidget blocks new date and career popups.
	 */
	private boolean showingCareerDialog = false;

	private WebActivity ctx;
	/**
	 * Every message built in this class goes to this handler. The what code tells the receiver
	 * which request it is and whether the payload is in obj or in getData().
	 */
	private Handler handler;

	/**
	 * Fetched from ctx once, in the constructor. deleteDatabase and deleteTableFile ask ctx for
	 * the WebView again rather than using this field.
	 */
	private WebView web;

	/**
	 * Used only by processFeedbackStr, so a field that itself contains a comma shifts every later
	 * field by one.
	 */
	private static final String SEP = ",";

	public JSObject(WebActivity ctx, Handler h) {
		this.ctx = ctx;
		this.handler = h;
		this.web = ctx.getWebView();
	}

	/**
	 * @param no
	 */
	public void play(String no) {
		// Posts code 7 with the argument as obj. There is no check and nothing is returned to the
		// page.
		Message msg = new Message();
		msg.what = 7;
		msg.obj = no;
		handler.sendMessage(msg);
	}

	// SSO参数串，附加到请求URL上
	private String ssoParamStr = "";

	/**
	 * @description JS 后台请求接口
	 * @param url
	 *            HTTP请求后端URL地址
	 * @param data
	 *            请求参数
	 * @param sessionId
	 *            会话ID
	 * @param callbackFunction
	 *            回调方法名
	 */
	public void androidAjax(String url, String data, String sessionId, String callbackFunction) {
		// Ajax.send is called directly on the calling thread, so this call returns only after the
		// response is in. androidAjaxForLogin and getEmpNoPad start their own thread instead.
		Log.e("androidAjax", "参数 =" + data);
		// The full URL is the context path plus the page's path, with the SSO string appended by
		// addSSOparam.
		String resultJson = Ajax.send(ctx, addSSOparam(EnvConfig.APP_CONTEXT_PATH + url), data, sessionId);
		// JSONObject.quote turns the response into a JS string literal. For example, {"a":1}
		// becomes callback("{\"a\":1}"), so quotes and line breaks in the body cannot break the
		// script.
		String strURL = "javascript:" + callbackFunction + "(" + JSONObject.quote(resultJson) + ")";
		Log.e("androidAjax", "接口返回值resultJson=" + resultJson);
		// The script URL goes out under code 20, the same code the login request uses.
		Message msg = handler.obtainMessage();
		msg.what = 20;
		msg.obj = strURL;
		handler.sendMessage(msg);
	}

	/**
	 * @description JS 后台登陆接口
	 * @param url
	 *            HTTP请求后端URL地址
	 * @param data
	 *            请求参数
	 * @param sessionId
	 *            会话ID
	 * @param callbackFunction
	 *            回调方法名
	 */
	public void androidAjaxForLogin(String url, String data, String sessionId, String callbackFunction) {
		Log.e("androidAjaxForLogin", "请求登录接口");
		// Unlike androidAjax, the login request adds no SSO parameters and runs on a new
		// background thread. Only the finished script URL crosses back, through the handler.
		new Thread() {
			public void run() {
				String resultJson = Ajax.sendLogin(ctx, EnvConfig.APP_CONTEXT_PATH + url, data, sessionId);
				String strURL = "javascript:" + callbackFunction + "(" + JSONObject.quote(resultJson) + ")";
				Log.e("androidAjaxForLogin", "登录接口已返回");
				Message msg = handler.obtainMessage();
				msg.what = 20;
				msg.obj = strURL;
				handler.sendMessage(msg);

			};
		}.start();
	}

	public void showDateWigdet(String dateStr, String isShowYear, String id) {
		// If a date widget or the career dialog is already showing, the request is dropped
		// silently and the page gets no reply.
		if (!this.isShowingAlertWidget()) {
			DateEntity d = new DateEntity();
			d.setDateStr(dateStr);
			d.setShowYear(isShowYear);
			d.setDateId(id);
			Message msg = new Message();
			msg.what = 6;
			msg.obj = d;
			handler.sendMessage(msg);
		}

	}

	/**
	 * @description 显示时间控件
	 * @param dateStr
	 *            当前日期 格式:yyyy/MM/dd
	 * @param isShowYear
	 *            是否显示年月日 true/false
	 * @param id
	 *            id
	 * @param longTime
	 *            毫秒数
	 */
	public void showDateWigdet(String dateStr, String isShowYear, String id, String longTime) {
		// Same gate as the three-argument overload, but it sends code 24 and also carries
		// longTime.
		if (!this.isShowingAlertWidget()) {
			DateEntity d = new DateEntity();
			d.setDateStr(dateStr);
			d.setShowYear(isShowYear);
			d.setDateId(id);
			d.setLongtime(longTime);
			Message msg = new Message();
			msg.what = 24;
			msg.obj = d;
			handler.sendMessage(msg);
		}

	}

	/**
	 * @description 调用摄像头采图
	 */
	public void cameraAction() {
		ctx.cameraAction();
	}

	/**
	 * @description 显示反馈意见对话框
	 * @param str
	 *            以逗号分隔的字符串: url地址, 坐席名称, 坐席工号, PAD编号, 机构代码, 机构名称,
	 *            联合机构代码, 联合机构名称, cookie信息
	 */
	public void showFeedBack(String str) {
		// processFeedbackStr can return null. The message is sent with code 5 either way, so the
		// receiver may get a null obj.
		Feedback f = processFeedbackStr(str);
		Message msg = new Message();
		msg.what = 5;
		msg.obj = f;
		handler.sendMessage(msg);

	}

	private Feedback processFeedbackStr(String str) {
		// String.split drops trailing empty strings. An empty cookie, as in "u,a,1,p,o,n,c,m,",
		// therefore yields 8 elements and the method returns null. Fields after the ninth are
		// ignored.
		String[] arr = str.split(SEP);
		if (arr.length < 9) {
			return null;
		}
		Feedback f = new Feedback();
		f.setUrl(arr[0]);
		f.setAgentName(arr[1]);
		f.setStaffNumbers(arr[2]);
		f.setPadCode(arr[3]);
		f.setOrgCode(arr[4]);
		f.setOrgName(arr[5]);
		f.setUnitCode(arr[6]);
		f.setUnitName(arr[7]);
		f.setCookie(arr[8]);
		return f;
	}

	/**
	 * 
	 * @description 上传数据库
	 */
	public void uploadDB() {
		// Code 11 with no payload.
		Message msg = new Message();
		msg.what = 11;
		handler.sendMessage(msg);
	}

	/**
	 * 写文件
	 */
	public void writesth(String sth) {
		// createNewFile leaves an existing file in place, and the FileOutputStream then truncates
		// it. The text is written with the platform default charset.
		File f = new File("/sdcard/testtest.txt");
		FileOutputStream fos = null;
		try {
			f.createNewFile();
			fos = new FileOutputStream(f);
			fos.write(sth.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * @description 显示弹出职业选择列表框
	 * @param allCarrerLabelValueData:
	 *            字符串格式的所有职业选择列表框对应的所有key-Value对数据，格式如下
	 *            "1010000,1020000,1020100"
	 *            @param selectedCareerCode:
	 *            当前选中的组件对应的value值，可能为空或者"xxxxxxx" value值为7位的字符类型
	 *            @param domId：该职业选择的组件id ，用于区分是那个组件调用的。
	 *            @param callbackJsFunction:源组件绑定的回调函数.数据传递格式为：carrerId:[职业类别代码,职业名称]，例如：carrerId:['1010000','职业名称']
	 *            @param
	 *            name:源组件名字，用于框中提示作用。（投保人--那里点击就显示投保人，如果是被保人点击就显示被保人）
	 */
	public void popCareerDialog(String allCarrerLabelValueData, String selectedCareerCode, String domId,
			String callbackJsFunction, String name) {
		// The flag is raised only after the activity is started. The result comes back to
		// WebActivity under CAREER_REQUEST_CODE, and until someone calls
		// setShowingCareerDialog(false) all later date and career popups are refused.
		if (!this.isShowingAlertWidget()) {
			Intent intent = new Intent(ctx, SearchDialog.class);
			intent.putExtra("displayCode", selectedCareerCode);
			intent.putExtra("allCode", allCarrerLabelValueData); // 获取所有的职业代码
			intent.putExtra("careerId", domId);
			intent.putExtra("callbackJsFunction", callbackJsFunction);
			intent.putExtra("name", name);
			ctx.startActivityForResult(intent, WebActivity.CAREER_REQUEST_CODE);
			this.showingCareerDialog = true;
		}

	}

	/**
	 * @description 显示下拉列表对话框
	 */
	public void popDropListDialog(String allDropListKeyValuePairData, String displayValue, String selectId,
			String title, String callBackJsFun) {

		// This dialog is not gated by isShowingAlertWidget. The five strings travel in the Bundle
		// under their parameter names with code 9.
		Bundle paramValues = new Bundle();
		paramValues.putString("allDropListKeyValuePairData", allDropListKeyValuePairData);
		paramValues.putString("displayValue", displayValue);
		paramValues.putString("selectId", selectId);
		paramValues.putString("title", title);
		paramValues.putString("callBackJsFun", callBackJsFun);

		Message msg = new Message();
		msg.what = 9;
		msg.setData(paramValues);
		handler.sendMessage(msg);

	}

	/**
	 * 
	 * @description 清除缓存
	 */
	public void clearCache() {
		// With true, WebView.clearCache removes the on-disk cache files as well as the in-memory
		// cache.
		web.clearCache(true);
	}

	/**
	 * 
	 * @description 设置职业选择框是否正在显示
	 * @param showingCareerDialog
	 */
	public void setShowingCareerDialog(boolean showingCareerDialog) {
		this.showingCareerDialog = showingCareerDialog;
	}

	public boolean isShowingAlertWidget() {
		// Returns true when the date widget is visible. Otherwise it falls back to the career
		// flag.
		return this.ctx.getDatewidget().isShowing() ? true : this.showingCareerDialog;
	}

	/**
	 * 获取摄像头自拍图片
	 * 
	 * @packageName 操作员工号
	 * @fileName 文件名
	 * @type 图像类型（1：身份证正面 2：身份证反面 3：自拍图片 ）
	 * @callbackJsFunction 回调函数
	 * @param watermarkText
	 */
	public void getCameraPicture(String packageName, String fileName, String type, String callbackJsFunction,
			String watermarkText) {
		// Code 10. The receiver reads the five values from getData() by these exact keys.
		Bundle paramValues = new Bundle();
		paramValues.putString("packageName", packageName);
		paramValues.putString("fileName", fileName);
		paramValues.putString("type", type);
		paramValues.putString("callbackJsFunction", callbackJsFunction);
		paramValues.putString("watermarkText", watermarkText);
		Message msg = new Message();
		msg.what = 10;
		msg.setData(paramValues);
		handler.sendMessage(msg);
	}

	/**
	 * 获取摄像头图片 页面
	 * 
	 * @packageName 操作员工号
	 * @fileName 文件名
	 * @param callback
	 *            回调函数
	 */
	public void getCameraPictureView(String packageName, String fileName, String callback) {
		// Code 22. The callback key here is "callback", not "callbackJsFunction" as in
		// getCameraPicture.
		Bundle paramValues = new Bundle();
		paramValues.putString("packageName", packageName);
		paramValues.putString("fileName", fileName);
		paramValues.putString("callback", callback);
		Message msg = new Message();
		msg.what = 22;
		msg.setData(paramValues);
		handler.sendMessage(msg);
	}

	/**
	 * @description 打开另外一个页面
	 * @url
	 */
	public void openAnotherView(String url) {
		// The URL is passed through unchanged as the "url" extra. No result is expected back.
		Intent intent = new Intent(ctx, AnotherViewActivity.class);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
	}

	/**
	 * 上传影像资料压缩包
	 * 
	 * @param policyNo
	 *            保单号
	 * @param callbackJsFunction
	 *            回调函数
	 */
	public void uploadPicZip(String policyNo, String callbackJsFunction) {
		this.ctx.uploadPicZip(policyNo, callbackJsFunction);
	}

	/**
	 * 清空文件夹 或 删除单个文件
	 * 
	 * @param packageName
	 * @param fileName
	 * @param callbackJsFunction
	 */
	public void deleteCameraPicture(String packageName, String fileName, String callbackJsFunction) {
		// Passing the same value for packageName and fileName selects whole-folder deletion. For
		// example, ("P1", "img1") deletes only base + "P1/img1.jpg", and ("P1", "P1") clears
		// folder P1 and removes P1.zip.
		Boolean flag = false;
		if (!packageName.equals(fileName)) {// 删除单个文件
			String imageFilePath = EnvConfig.SDCARD_SXTBWEB_PATH + packageName + "/" + fileName + ".jpg";
			File imageFile = new File(imageFilePath);
			// The containment check runs first. A fileName such as "../../x" resolves outside the
			// base, so nothing is deleted and flag stays false.
			if (isWithinDirectory(new File(EnvConfig.SDCARD_SXTBWEB_PATH), imageFile) && imageFile.exists()) {
				flag = imageFile.delete();
			}
			// The callback gets "true" or "false" plus the file name. Newlines are stripped so the
			// whole script stays on one URL line.
			String strURL = "javascript: " + callbackJsFunction + "('" + flag + "','" + fileName + "')";
			web.loadUrl(strURL.replaceAll("\n", ""));
		} else {// 删除整个文件夹及其压缩包
			File filepath = new File(EnvConfig.SDCARD_SXTBWEB_PATH + packageName);
			File zipFile = new File(EnvConfig.SDCARD_SXTBWEB_PATH + packageName + ".zip");
			File baseDir = new File(EnvConfig.SDCARD_SXTBWEB_PATH);
			if (isWithinDirectory(baseDir, filepath)) {
				// Only direct children are deleted; there is no recursion. File.delete fails on a
				// directory that is not empty, so a folder holding subfolders survives.
				File[] files = filepath.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++)
						files[i].delete();
				}
				filepath.delete();
			}
			if (isWithinDirectory(baseDir, zipFile) && zipFile.exists()) {
				flag = zipFile.delete();
			}
			// flag reflects only the zip deletion and is passed as both arguments, so the page
			// cannot tell from it whether the folder itself was removed.
			String strURL = "javascript: " + callbackJsFunction + "('" + flag + "','" + flag + "')";
			web.loadUrl(strURL.replaceAll("\n", ""));
		}
	}

	private static boolean isWithinDirectory(File base, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links before comparing. The trailing
			// separator stops a sibling like "/base2/f" from matching base "/base", and it makes
			// the base itself return false. Any IOException counts as outside.
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public void deleteFile(File file) {
		// Deletes depth-first. Children are removed before their directory so that the final
		// delete on the directory can succeed.
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				// 能走到这，就说明，这是一个文件夹，那就遍历下面的文件，并删除
				File[] files = file.listFiles();// 声明目录下所有的文件
				for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
					deleteFile(files[i]);// 把文件当参数，再来一遍
				}
			}
			file.delete();// 每一次调用，都删除一个文件，当文件夹下没有文件时，删除文件夹
		} else {
			Log.e("sfe=========------------", "文件不存在！" + "\n");
		}
	}

	/**
	 * 获取当前应用版本号
	 * 
	 * @return
	 */
	public String getClientVersion() {
		String s = null;
		try {
			// Result is "versionCode,versionName". For example, code 5 with name "a" gives "5,a".
			// It is null if the package lookup throws.
			int versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			s = versionCode + "," + versionName;
			return s;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 
	 * @description 从缓存中读取静态资源或更新静态资源
	 * @param url
	 *            静态资源的版本号 url
	 * @return
	 */
	public boolean isExistResources(String url) {
		return ApkUpdate.isExistResources(url);
	}

	/**
	 * 删除数据库文件
	 */
	public void deleteDatabase() {
		// The directory is WebView's database path. Only when clearDirectory reports success does
		// the dialog appear, and its button finishes the activity and ends the process. On failure
		// nothing is shown.
		String databaseDirectoryPath = ctx.getWebView().getSettings().getDatabasePath(); // 获得数据库目录

		File databaseDirectory = new File(databaseDirectoryPath);
		if (FileUtil.clearDirectory(databaseDirectory)) {
			// 提示后退出应用
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("提示").setMessage("加载数据库时出现异常请重新登录！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ctx.finish();
							System.exit(0);
						}
					}).show();
		}
	}

	/**
	 * 只清空数据库目录下名字包含"http"的第一个文件夹
	 * 
	 */
	public boolean deleteTableFile() {
		String databaseDirectoryPath = ctx.getWebView().getSettings().getDatabasePath(); // 获得数据库目录

		File databaseDirectory = new File(databaseDirectoryPath);
		File[] files = databaseDirectory.listFiles();
		if (files == null) {
			return false;
		}

		// Only the first matching directory in listFiles order is cleared, and that order is not
		// defined. The result is false when the directory cannot be listed or nothing matches.
		for (File file : files) {
			if (file.isDirectory() && file.getName().contains("http")) {

				return FileUtil.clearDirectory(file);
			}
		}
		return false;
	}

	/**
	 * 退出应用
	 */
	public void exit() {
		// finish runs first so the activity is closed before System.exit(0) ends the whole
		// process.
		ctx.finish();
		System.exit(0);
	}

	/**
	 * 操作log文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param context
	 *            文件内容
	 * @param op
	 *            操作类型 D:删除 A:追加内容 R:读取内容
	 * @return
	 */
	public String operationFile(String fileName, String context, String op) {
		// Any op other than D, A or R, and any exception, falls through to "fail". Each appended
		// entry is stored as one Base64 line.
		File fileroot = new File(EnvConfig.SDCARD_LOGS_PATH);
		if (!fileroot.exists()) {
			fileroot.mkdirs();
		}
		File file = new File(fileroot + "/" + fileName);
		// A fileName like "../x" resolves outside the log directory and is rejected before any
		// file is touched.
		if (!isWithinDirectory(fileroot, file)) {
			return "fail";
		}
		FileOutputStream outStream = null;
		BufferedOutputStream buffOut = null;
		FileInputStream fi = null;
		InputStreamReader isr = null;
		BufferedReader bfin = null;
		try {
			// Returns "success" even when the file was absent or the delete returned false.
			if ("D".equals(op)) {
				if (file.exists())
					file.delete();
				return "success";
			} else if ("A".equals(op)) {
				if (!file.exists()) {
					file.createNewFile();
				}
				// Above 5 MiB (5,242,880 bytes) the log is renamed to name + "_back", replacing
				// any older backup, so at most one backup exists. The check runs before the write,
				// so the file can pass the limit by one entry.
				if (file.length() > 1024 * 1024 * 5) {
					// 文件大于5M时，采用克隆（重命名）的方式备份原来的日志文件，并且重新生成一个新的日志文件
					File oldFile = new File(file.getParent() + File.separator + file.getName() + "_back");
					if (oldFile.exists()) {
						oldFile.delete();
					}
					if (file.renameTo(oldFile)) {
						file.createNewFile();
					} else {
						return "fail";
					}
				}
				outStream = new FileOutputStream(file, true);
				buffOut = new BufferedOutputStream(outStream);
				// Base64.DEFAULT inserts line breaks every 76 characters. Stripping them keeps
				// each entry on exactly one line, which the "R" branch depends on to decode line
				// by line.
				String newstr = new String(Base64.encode(context.getBytes(), Base64.DEFAULT)).replaceAll("\r\n", "")
						.replaceAll("\r", "").replaceAll("\n", "");
				buffOut.write((newstr + "\r\n").getBytes());
				buffOut.flush();
				return "success";
			} else if ("R".equals(op)) {
				if (!file.exists())
					return "fail";
				fi = new FileInputStream(file);
				// UTF-8 here only reads the ASCII Base64 text. The decoded bytes become a String
				// in the platform default charset, matching the getBytes used when appending.
				isr = new InputStreamReader(fi, "UTF-8");
				bfin = new BufferedReader(isr);
				String content = "";
				while (true) {
					String rLine = bfin.readLine();
					if (rLine != null) {
						// Each line is decoded separately and followed by "\r\n", so a one-entry
						// file returns that entry plus "\r\n", and an empty file returns "".
						content += new String(Base64.decode(rLine.getBytes(), Base64.DEFAULT)) + "\r\n";
					} else {
						break;
					}
				}
				return content;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Readers and writers are closed in reverse order of creation. Only the ones the taken
			// branch opened are non-null.
			try {
				if (bfin != null)
					bfin.close();
				if (isr != null)
					isr.close();
				if (fi != null)
					fi.close();
				if (buffOut != null)
					buffOut.close();
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "fail";
	}

	/**
	 * 判断设备类型，因拉丁板需要有特殊处理 lepad_001b拉丁板（型号为：6902） lepad_001n拉丁板（型号为：7901）
	 * IdeaTabS2110AH联想平板（型号为：平板S2第二代）
	 * IdeaTabV2010A联想平板（型号为：平板V2第二代12寸） GT-N8000三星10寸S2平板 other
	 * 其他除以上两种型号的平板（都当做是普通的平板处理）
	 * 
	 * @return
	 */
	public String padType() {
		String padtype = "other";
		// The comparison with Build.MODEL is exact and case-sensitive. Two models map to "S1", one
		// to "S2" and one to "V2", one is returned as its model string itself, and anything else
		// is "other".
		if ("lepad_001b".equals(Build.MODEL) || "lepad_001n".equals(Build.MODEL)) {
			padtype = "S1";
		} else if ("IdeaTabS2110AH".equals(Build.MODEL)) {
			padtype = "S2";
		} else if ("IdeaTabV2010A".equals(Build.MODEL)) {
			padtype = "V2";
		} else if ("GT-N8000".equals(Build.MODEL)) {
			padtype = Build.MODEL;
		}
		return padtype;
	}

	/**
	 * 删除缓存
	 */
	public void deleteCache() {
		// getDir creates the "cache" app directory if it is missing. deleteFile then removes its
		// contents and the directory itself.
		String path = ctx.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		this.deleteFile(new File(path));
	}

	/**
	 * @param callbackJsFunction
	 *            回调函数名
	 * @description 服务器有新版本时进行初始化，否则直接调用回调函数
	 */
	public void init(String callbackJsFunction) {
		// Only a strictly newer server version triggers ctx.init. For example, local 5 against
		// server 6 initializes, while server 5, or a null check result, calls the page callback
		// with no arguments.
		int currentVersion = ApkUpdate.getVerCode(ctx);

		LogVersionPo versionPo = WebActivity.checkNewApkVersion(ctx);
		if (versionPo != null) {
			int serverVersionCode = NumberUtils.toInt(versionPo.version_number);
			if (currentVersion < serverVersionCode) {
				ctx.init();
			} else {
				String strURL = "javascript: " + callbackJsFunction + "()";
				web.loadUrl(strURL.replaceAll("\n", ""));
			}
		} else {
			String strURL = "javascript: " + callbackJsFunction + "()";
			web.loadUrl(strURL.replaceAll("\n", ""));
		}
	}

	/**
	 * 获取要转发的页面
	 * 
	 * @return 要转发的页面
	 */
	public String getForwardPage() {
		// Reads the value stored under "forwardPage". What it holds depends on whoever wrote that
		// key.
		return DataStorage.create(ctx).get("forwardPage");
	}

	/**
	 * 获取当前用户名
	 * 
	 * @return 当前用户名
	 */
	public String getUsername() {
		return DataStorage.create(ctx).get("username");
	}

	/**
	 * 拍图给图片添加文字水印和图片水印
	 * 
	 * @param src
	 *            图片
	 * @param title
	 *            文字水印内容
	 * @param watermark
	 *            图片水印
	 * @return 添加完水印的图片
	 */
	public Bitmap addWatermarkToPicture(Bitmap src, String title, Bitmap watermark) {

		// A null src returns null. Otherwise src is copied onto a new ARGB_8888 bitmap of the same
		// size, and src itself is left untouched.
		if (src == null) {
			return null;
		} else {

			int w = src.getWidth();
			int h = src.getHeight();
			Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas cv = new Canvas(newb);
			cv.drawBitmap(src, 0, 0, null);// 0,0从点开始绘制原图片
			Paint paint = new Paint();
			if (watermark != null) {
				// Alpha 50 of 255 draws the watermark bitmap at about 20% opacity, anchored at the
				// top-left corner.
				paint.setAlpha(50);
				cv.drawBitmap(watermark, 0, 0, paint);// 从左上角画入watermark，通过paint设置透明度。
			} else {
				Log.i("i", "water mark failed");
			}
			if (title != null) {
				String familyName = "微软雅黑";
				Typeface font = Typeface.create(familyName, Typeface.BOLD);
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.WHITE); // 采用的颜色
				textPaint.setTypeface(font); // 设置字体
				textPaint.setTextSize(20); // 设置字体大小
				// 两个字符串放在不同的地方
				if (title.length() > 26 && w < 800) { // 拍图的时候图片长宽很小时，文字能放在图片的下两行
					String watermarkStr1 = title.substring(0, 26); // 获取前26个字符串
					String watermarkStr2 = title.substring(26, title.length()); // 获取26个字符串之后的字符串
					cv.drawText(watermarkStr1, 10, h - 40, textPaint);// 在image的底部偏上一点开始写上(一行)
					cv.drawText(watermarkStr2, 10, h - 17, textPaint);// 在image的底部偏上一点开始写上(另一行)
				} else {
					cv.drawText(title, 10, h - 30, textPaint);// 在image的底部开始写上
				}
			}
			cv.save(Canvas.ALL_SAVE_FLAG);// 保存
			cv.restore();// 存储
			return newb;
		}

	}

	/**
	 * 展示指定目录下的所有图片
	 * 
	 * @param policyId
	 *            目录的名字用保单号命名
	 * @param callBack
	 *            回调函数名
	 */
	public void showCameraPicture(String policyId, String callBack) {

		// File names are assumed to carry 13 characters right before the extension. For example,
		// "P1_1234567890123.jpg" splits into head "P1_", number 1234567890123 and end ".jpg".
		String path = EnvConfig.SDCARD_SXTBWEB_PATH + policyId + "/";
		/** 声明一个发送页面的多媒体对象 **/
		JSONArray returnArray = null;
		/** 根据对应的目录名域创建一个文件夹对象 **/
		File policyIdFolder = new File(path);
		/** 判断是否存在该目录 **/
		if (policyIdFolder.exists()) {
			/** 列出该目录下的所有文件名 **/
			String[] filelist = policyIdFolder.list();

			// Head and extension come from the first listed name only and are reused to rebuild
			// every path. Entries left at 0 (non-jpg, Applicant or Insured files) sort to the
			// front and are looked up as head + "0" + end.
			String fileNameHead = "";
			String fileNameEnd = "";
			long[] fileNameArray = new long[filelist == null ? 0 : filelist.length];
			if (filelist == null || filelist.length == 0) {

			} else {
				// 截取文件名头部
				fileNameHead = filelist[0].substring(0, filelist[0].lastIndexOf(".") - 13);
				// 截取文件名尾部
				fileNameEnd = filelist[0].substring(filelist[0].lastIndexOf("."), filelist[0].length());
				for (int i = 0; i < filelist.length; i++) {
					// 对于所有的截取出来的文件名进行排序（排除掉.jpg以外的文件以及Applicant,Insured）
					if (filelist[i].indexOf(".jpg") != -1 && filelist[i].indexOf("Applicant") == -1
							&& filelist[i].indexOf("Insured") == -1) {
						fileNameArray[i] = Long.valueOf(filelist[i].substring(filelist[i].lastIndexOf(".") - 13,
								filelist[i].lastIndexOf(".")));
					}

				}
			}

			// 对文件名进行排序(从小到大排列)
			AlgorithmUtil.quicksort(fileNameArray, 0, fileNameArray.length - 1);
			returnArray = new JSONArray();
			for (int j = 0; j < fileNameArray.length; j++) {

				byte[] b = null;

				Bitmap bmp = null;
				String imageData = null;
				JSONArray files = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					b = FileUtil.readFile(path + fileNameHead + fileNameArray[j] + fileNameEnd);
					if (b != null) {
						bmp = TypeTransformUtil.Bytes2Bimap(b);

						// Each image is re-encoded at JPEG quality 10 to shrink the payload. Each
						// result element is [name without extension, data URL].
						bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
						imageData = "data:image/gif;base64," + new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
						files = new JSONArray();
						String filename = fileNameHead + fileNameArray[j];

						files.put(filename);
						files.put(imageData);
						returnArray.put(files);

						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

		}
		// A missing folder gives the callback the string 'null'. An existing folder gives the JSON
		// array literal inline as the argument, even when it is empty.
		if (returnArray == null) {
			String strURL = "javascript: " + callBack + "('" + "null" + "')";
			web.loadUrl(strURL.replaceAll("\n", ""));
		} else {
			String strURL = "javascript: " + callBack + "(" + returnArray + ")";
			web.loadUrl(strURL.replaceAll("\n", ""));
		}
	}

	/**
	 * 读取单张图片
	 * 
	 * @param fileName
	 *            不带.jpg后缀的文件名
	 */
	public String readPicture(String fileName) {

		// The folder comes from ctx.packageName, not a parameter. The loop polls up to 4 times and
		// sleeps 500 ms after every miss, so it waits at most 2 seconds. If the file never
		// appears, or lies outside the base, bmp stays null and is still passed to bitmapToBase64.
		String imageFilePath = EnvConfig.SDCARD_SXTBWEB_PATH + ctx.packageName + "/" + fileName + ".jpg";

		Bitmap bmp = null;
		try {
			File f = new File(imageFilePath);
			boolean inBase = isWithinDirectory(new File(EnvConfig.SDCARD_SXTBWEB_PATH), f);
			// 文件可能尚未写入完成, 最多等待4次, 每次500毫秒
			for (int i = 0; inBase && i < 4; i++) {

				if (f.exists()) {
					bmp = BitmapFactory.decodeFile(imageFilePath);
					break;
				}

				Thread.sleep(500);

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return "data:image/gif;base64," + TypeTransformUtil.bitmapToBase64(bmp);
	}

	/**
	 * 
	 * @description 打开系统日期设置
	 */
	public void showDateErrorDialog() {
		// Opens the system date settings in a new task, then finishes this activity so the page
		// does not stay open behind them.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.settings.DATE_SETTINGS");
		ctx.startActivity(intent);
		ctx.finish();
	}

	/**
	 * @description 拿用户登录的账号 @ callbackFunction 回调函数
	 * @param sessionId
	 *            会话ID
	 */
	public void getEmpNoPad(final String paramStr, final String sessionId, final String callbackFunction) {
		// Calls a fixed endpoint with SSO parameters appended, on a background thread. The script
		// URL is posted with code 25 instead of the 20 used by androidAjax.
		new Thread() {
			public void run() {
				String requestUrl = EnvConfig.APP_CONTEXT_PATH + "/queryPersonalOtherInfoByUserName";
				Log.e("getEmpNoPad", "请求参数, paramStr=" + paramStr + "; 请求地址 requestUrl=" + requestUrl);
				String resultData = Ajax.send(ctx, addSSOparam(requestUrl), paramStr, sessionId);
				String strURL = "javascript:" + callbackFunction + "(" + JSONObject.quote(resultData) + ")";
				Message msg = handler.obtainMessage();
				msg.what = 25;
				msg.obj = strURL;
				handler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * 获取SSO token值等到webview中
	 * 
	 * @param dataStr
	 * @param pageParamString
	 */
	public void setSSOParam(String dataStr, String pageParamString) {
		// Both JSON strings must parse and all four fields must be present. If any is missing,
		// ssoParamStr keeps its previous value. On success it becomes, for example,
		// "sessionToken=T&sessionRandom=R&userid=U&devicesn=S".
		String sessionToken = "";
		String sessionRandom = "";
		String userid = "";
		String devicesn = "";

		try {
			JSONObject resultJson = new JSONObject(dataStr).getJSONObject("result");
			sessionToken = resultJson.getString("sessionToken");
			sessionRandom = resultJson.getString("sessionRandom");

		} catch (JSONException e) {
			Log.e("setSSOParam", "dataStr 数据格式有误，请检查 pageParamString=" + pageParamString);
			e.printStackTrace();
		}
		try {
			JSONObject pageParamJson = new JSONObject(pageParamString);
			userid = pageParamJson.getString("userName");
			devicesn = pageParamJson.getString("snCode");
		} catch (JSONException e) {
			Log.e("setSSOParam", "pageParamString 数据格式有误，请检查");

		}
		if (sessionToken.equals("") || sessionRandom.equals("") || userid.equals("") || devicesn.equals("")) {
			// nothing to do
		} else {
			ssoParamStr = "sessionToken=" + sessionToken + "&sessionRandom=" + sessionRandom + "&userid=" + userid
					+ "&devicesn=" + devicesn;
		}

	}

	/**
	 * 为url添加SSO需要的参数
	 * 
	 * @param url
	 *            URL地址
	 * @return 返回值
	 */
	private String addSSOparam(String url) {
		// Uses "&" when the URL already has "?". For example, "/a?x=1" becomes "/a?x=1&" + params
		// and "/a" becomes "/a?" + params. Before setSSOParam succeeds the appended part is just
		// the separator.
		StringBuffer newUrl = new StringBuffer(url);
		if (url.indexOf("?") != -1) {
			newUrl.append("&" + ssoParamStr);
		} else {
			newUrl.append("?" + ssoParamStr);
		}
		return newUrl.toString();
	}

	/**
	 * @description 获取PAD编号及所属渠道等信息
	 * @param url
	 *            接口URL
	 * @param data
	 *            条件参数
	 * @param callbackFunction
	 *            回调函数名称
	 */
	public void getChannelPad(final String url, final String data, final String sessionId,
			final String callbackFunction) {
		// Like androidAjaxForLogin, this sends no SSO parameters. The message carries
		// {"resultJson": parsed body, "strURL": script} as a string with code 26. If the body is
		// not a JSON object, the first put never happens and the message holds "{}".
		new Thread() {
			public void run() {
				String resultJson = Ajax.sendLogin(ctx, EnvConfig.APP_CONTEXT_PATH + url, data, sessionId);
				String strURL = "javascript:" + callbackFunction + "(" + JSONObject.quote(resultJson) + ")";
				Log.e("getChannelPad", "channel 接口取得返回值 resultJson=" + resultJson);
				JSONObject json = new JSONObject();
				try {
					json.put("resultJson", new JSONObject(resultJson));
					json.put("strURL", strURL);
				} catch (JSONException e1) {
					Log.e("getChannelPad", "组装json时报错, 或接口返回数据结构错误");
					e1.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				msg.what = 26;
				msg.obj = json.toString();
				handler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * 
	 * @Description: 供页面javascript输出日志到logcat
	 * @param str
	 * @return: void
	 */
	public void JSLog(String str) {
		// Page logs go out at error level under the tag "js".
		Log.e("js", str);
	}

}
