/*
 * Hosts the hybrid app's single WebView: it loads a bundled login page and exposes native objects
 * to the page's JavaScript under the names cpic, cpic_log, cpicdb and jslog. Native work requested
 * by the page or by background threads arrives as Message codes on one main-thread Handler. That
 * Handler opens dialogs, the camera and the spinner, and answers the page by loading javascript:
 * URLs. The activity also zips and uploads photos, downloads PDFs and checks the server for newer
 * app versions. When that check uninstalls or updates packages, it reacts to the outcome in
 * onActivityResult. onCreate builds the WebView, widgets and Handler before registering the
 * JavaScript interfaces, so every callback finds them ready.
 */
package com.talsaria.xgx.browsermobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsaria.xgx.entity.DateEntity;
import com.talsaria.xgx.entity.Feedback;
import com.talsaria.xgx.entity.LabelValueBean;
import com.talsaria.xgx.entity.LogVersionPo;
import com.talsaria.xgx.helper.ActivityContextHolder;
import com.talsaria.xgx.helper.Ajax;
import com.talsaria.xgx.helper.ApkUpdate;
import com.talsaria.xgx.helper.DialogHelper;
import com.talsaria.xgx.helper.DownloadProgress;
import com.talsaria.xgx.helper.EnvConfig;
import com.talsaria.xgx.helper.LogHelper;
import com.talsaria.xgx.helper.ProgressAsyncTask;
import com.talsaria.xgx.service.Storage;
import com.talsaria.xgx.service.UploadFile;
import com.talsaria.xgx.sxtbweb.mam.DataStorage;
import com.talsaria.xgx.util.CopyFileUtil;
import com.talsaria.xgx.util.DateUtils;
import com.talsaria.xgx.util.DeviceUtil;
import com.talsaria.xgx.util.MD5Util;
import com.talsaria.xgx.util.NumberUtils;
import com.talsaria.xgx.util.StringUtils;
import com.talsaria.xgx.util.TypeTransformUtil;
import com.talsaria.xgx.widget.CameraView;
import com.talsaria.xgx.widget.DateWidget;
import com.talsaria.xgx.widget.MyDatePickerDialog;
import com.talsaria.xgx.widget.MyWebView;
import com.talsaria.xgx.widget.RadioDateWidget;
import com.talsaria.xgx.widget.RadioMyDatePickerDialog;
import com.talsaria.xgx.widget.SearchDialog;
import com.talsaria.xgx.widget.SendSuggestDialog;
import com.talsaria.xgx.widget.SpinnerWidget;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity implements View.OnClickListener {

	/**
	 * Spinner progress dialog; message 0 shows it, and message 1 hides it once a page has finished
	 * loading.
	 */
	private ProgressDialog pd;
	private MyWebView web;
	private Storage storage;
	private CameraView cameraView;
	private LinearLayout camera_container;
	DateWidget datewidget;
	RadioDateWidget radioDatewidget;
	/**
	 * Bridge object registered as "cpic"; it holds the Handler, so page calls reach the UI thread
	 * through handleMessage.
	 */
	private JSObject jsObject;
	private SpinnerWidget spinnerWidget;
	/**
	 * First page loaded in onCreate, before any server address is known.
	 */
	private String URL = "file:///android_asset/static/login.html";// 加载运行本地的路径
	boolean needcancelcamera = true;
	private String androidID = "";
	private String sn = "";
	private String sim = "";
	private static final String TAG = "WebActivity";
	/**
	 * Element id of the field that gets the next picked date; messages 6 and 24 set it, and
	 * message 2 writes into that element.
	 */
	private String dateId = "";
	public static final int CAREER_REQUEST_CODE = 1;
	boolean isLoadOver = false;
	/**
	 * fileName, packageName and watermarkText are stored by initCamera and read by the picture
	 * callback only when the shutter fires, so a later initCamera call changes where an earlier,
	 * still-pending capture is saved.
	 */
	String fileName = "";
	String packageName = "";
	String watermarkText = "";
	String carameCallbackJsFunciton = "";

	/**
	 * Appended to the device serial before MD5 hashing in uploadPicZip; the hash is sent as the
	 * encryptValue form field.
	 */
	String HexChars = "YOUR_UPLOAD_SALT";
	/**
	 * Gates the spinner selection callback and the start background in message 0.
	 */
	public boolean isV2 = false;
	
	public WebActivity() {
		// Takes the leading number of the release string, e.g. "4.4.2" splits to "4", which gives
		// 4 and makes isV2 true.
		int apiLevel = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
		isV2 = (apiLevel >= 3);
	}

	/**
	 * @Description: 实现web回调js方法
	 */
	private Handler handler = new Handler() {
		// Runs on the thread that created the activity, because a no-argument Handler binds to the
		// current Looper; every UI and WebView call from background work goes through here. Each
		// case picks its payload from msg.obj or msg.getData(), so senders must match the code's
		// expected shape.
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			if (msg == null) {
				return;
			}
			switch (msg.what) {

			// Shows the progress dialog and flags the page as a pad before a new URL is loaded.
			case 0:
				pd.show();
				if (isV2)
					web.setBackgroundResource(R.drawable.start_bg);
				web.loadUrl("javascript:window.isPad=true;");
				break;
			case 1:
				pd.hide();
				web.setBackgroundColor(android.graphics.Color.WHITE);
				// Pushes device info again after the white background replaces the start image.
				setDeviceInfo();
				break;
			case 2:
				// The date string is spliced between single quotes; an empty string clears the
				// field.
				web.loadUrl("javascript:document.getElementById('" + dateId + "').value='" + msg.obj + "';");
				break;
			case 5:
				// Grabs the current screen through the decor view's drawing cache and hands it to
				// the suggestion dialog as a screenshot.
				View view = getWindow().getDecorView();
				if (!view.isDrawingCacheEnabled())
					view.setDrawingCacheEnabled(true);
				Bitmap bm = view.getDrawingCache();

				Feedback feedback = (Feedback) msg.obj;
				new SendSuggestDialog(WebActivity.this, R.style.PauseDialog, bm, feedback).show();
				break;
			case 6:
				DateEntity dateEntity = (DateEntity) msg.obj;
				dateId = dateEntity.getDateId();
				datewidget.showDialog(dateEntity.getDateStr(), dateEntity.getShowYear());
				break;
			case 7:
				Intent video = new Intent(Intent.ACTION_VIEW);
				video.setDataAndType(Uri.fromFile(new File(EnvConfig.SDCARD_VIDEO_PATH, msg.obj.toString())), "video/*");
				startActivity(video);
				break;
			case 8:
				Bundle chosen = msg.getData();
				// Calls the page callback with (id, value, label) in that order, matching the
				// Bundle built by the spinner listener in onCreate.
				web.loadUrl("javascript:" + chosen.getString("callBackJsFun") + "('" + chosen.getString("selectedDropId")
						+ "','" + chosen.getString("selectedDropValue") + "','" + chosen.getString("selectedDropName") + "')");
				break;
			case 9:
				Bundle drop = msg.getData();
				ArrayList<LabelValueBean> items = new ArrayList<LabelValueBean>();
				// Parses "value,label;value,label", e.g. "1,A;2" gives items (1,A) and (2,""),
				// because a pair without a comma gets an empty label.
				for (String pair : drop.getString("allDropListKeyValuePairData").split(";")) {
					String[] valueLabel = pair.split(",");
					LabelValueBean item = new LabelValueBean();
					item.value = valueLabel[0];
					item.label = valueLabel.length > 1 ? valueLabel[1] : "";
					items.add(item);
				}
				spinnerWidget.setDropListItems(items);
				spinnerWidget.setAdapter(new ArrayAdapter<String>(WebActivity.this,
						android.R.layout.simple_spinner_item, spinnerWidget.extractDropListLabels(items)));
				spinnerWidget.setItemSelected(drop.getString("displayValue"), false);
				spinnerWidget.setSelectId(drop.getString("selectId"));
				spinnerWidget.setCallbackJsFunction(drop.getString("callBackJsFun"));
				spinnerWidget.setPrompt(drop.getString("title"));
				// Opens the spinner right away; a selection later comes back as message 8.
				spinnerWidget.performClick();
				break;
			case 10:
				Bundle keyValue = msg.getData();
				String packageName = keyValue.getString("packageName");
				String fileName = keyValue.getString("fileName");
				String callbackJs = keyValue.getString("callbackJsFunction");
				String type = keyValue.getString("type");
				String watermarkText = keyValue.getString("watermarkText");
				// Bundle keys map to initCamera's parameters: packageName is the sub-folder, and
				// type chooses the preview size.
				initCamera(packageName, fileName, callbackJs, type,
						watermarkText);

				break;
			case 11:
				new UploadFile(WebActivity.this, 1);
				break;
			case 20:
				Log.e("20-----", msg.obj.toString());
				// msg.obj must be a complete URL, usually a javascript: call built by
				// doCallBackFunction.
				web.loadUrl(msg.obj.toString());
				break;
			case 21:
				Bundle showSign = msg.getData();
				String policyNo = showSign.getString("type");
				int dataType = showSign.getInt("data_type");
				break;
			case 22:
				Bundle keyValue2 = msg.getData();
				String filePath = keyValue2.getString("packageName");
				String fileName2 = keyValue2.getString("fileName");
				String callback = keyValue2.getString("callback");
				// Stores the file fields and opens the image viewer activity for that file.
				initView(filePath, fileName2, callback);
				break;
			case 24:
				DateEntity date = (DateEntity) msg.obj;
				dateId = date.getDateId();
				radioDatewidget.showDialog(date.getLongtime(),date.getDateStr(),date.getShowYear());
				break;
			case 25:
				web.loadUrl(msg.obj.toString());
				break;
			case 26:
				// Message 26 carries the channel response; setChannel either points the app at a
				// server or quits.
				setChannel(msg.obj.toString());
				break;
			case 27:
				// Message 27 comes from the version-check thread, so the update UI starts on this
				// thread.
				updateApk(msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Expects JSON shaped {"resultJson":{"result":{"status","url"}},"strURL":...}. A null body, a
	 * parse failure (status stays null), a status other than "1", or a url that is empty, "false"
	 * or "null" all end the app. Otherwise the url is stored as EnvConfig.IP, EnvConfig.init()
	 * rebuilds the derived addresses, and strURL is loaded.
	 */
	private void setChannel(String data) {
		if(data==null){
			closeApp();
			return;
		}
		
		String status = null;
		String IP = null;
		JSONObject reponseJson = null;
		String strURL=null;
		try {
			JSONObject jsonData=new JSONObject(data);
			reponseJson=jsonData.getJSONObject("resultJson");
			strURL = jsonData.getString("strURL");
			status = reponseJson.getJSONObject("result").getString("status");
		} catch (JSONException e) {
			Log.e(TAG, "channl 请求返回 数据格式不正确，请检查");
			e.printStackTrace();
		}
		if("1".equals(status)){
			
			try {
				IP =reponseJson.getJSONObject("result").getString("url");
			} catch (JSONException e) {
				Log.e(TAG, "channl 请求返回 数据格式不正确， 取【url】，请检查");
				e.printStackTrace();
			}
			if(IP == null || IP.equals("") || IP.equals("false") || IP.equals("null")){
				closeApp();
			}else{
				EnvConfig.IP = IP;
				EnvConfig.init();
				web.loadUrl(strURL);
			}
			
		}else{
			closeApp();
		}
		
	}

	/**
	 * Shows a toast, finishes the activity and then ends the whole process with System.exit.
	 */
	private void closeApp() {
		Toast.makeText(this, "取不到通道值，应用关闭。", Toast.LENGTH_LONG).show();
		finish();
		System.exit(0);
	}

	/**
	 * 保存数据到文件
	 * 
	 * @throws Exception
	 */
	public void data2file(byte[] w, String fileName) throws Exception {
		// Writes the whole array to the path, replacing any existing file; on failure it closes
		// the stream and rethrows so the caller sees the error.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			out.write(w);
			out.close();
		} catch (Exception e) {
			if (out != null) {
				out.close();
			}
			throw e;
		}
	}

	public void cameraAction() {
		// Only shoots when a preview view is attached; otherwise cameraView may belong to a
		// preview that has already been removed.
		if (camera_container != null && camera_container.getChildCount() > 0) {
			cameraView.takePicture();
		}
	}

	/**
	 * 启动打开相机
	 */
	public void initCamera(String filePath, String fileName,
			final String callBack, String type, String watermarkText) {
		this.fileName = fileName;
		this.packageName = filePath;
		this.watermarkText = watermarkText;
		// Target path: SDCARD_SXTBWEB_PATH + filePath + "/" + fileName + ".jpg"; its folder is
		// created below before the preview starts.
		String imageFilePath = EnvConfig.SDCARD_SXTBWEB_PATH + filePath
				+ "/" + fileName + ".jpg";
		File imageFile = new File(filePath);
		if (imageFile.exists()) {
			File vDirPath = imageFile.getParentFile();
			File[] files = vDirPath.listFiles();
			// 删除文件
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			vDirPath.delete();
		}
		// 判断目录是否存在
		File imageFile2 = new File(imageFilePath);
		File vDirParentPath = imageFile2.getParentFile();
		vDirParentPath.mkdirs();
		// Drops any earlier preview so only one CameraView is ever in the container.
		if (camera_container != null && camera_container.getChildCount() > 0) {
			camera_container.removeAllViews();
			camera_container.postInvalidate();
		}
		camera_container = (LinearLayout) findViewById(R.id.camera_container);
		// On capture, the image is decoded, watermarked, saved as JPEG bytes at the stored path,
		// the preview is removed, and the page callback gets (data URI, fileName). Any exception
		// is swallowed, so the page receives no callback on failure.
		Camera.PictureCallback callback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				try {
					Bitmap bmp = TypeTransformUtil.Bytes2Bimap(data);
					bmp = jsObject.addWatermarkToPicture(bmp, WebActivity.this.watermarkText,
							null);
					String imageFilePath = EnvConfig.SDCARD_SXTBWEB_PATH
							+ WebActivity.this.packageName + "/" + WebActivity.this.fileName + ".jpg";
					byte[] bs = TypeTransformUtil.Bitmap2Bytes(bmp);
					data2file(bs, imageFilePath);
					camera_container.removeAllViews();
					camera_container.postInvalidate();
					String imageData = "data:image/gif;base64,"
							+ TypeTransformUtil.bitmapToBase64(bmp);
					String strURL = "javascript: " + callBack + "('" + imageData
							+ "','" + WebActivity.this.fileName + "')";
					// Newlines are stripped so the base64 payload stays on one javascript: URL
					// line.
					web.loadUrl(strURL.replaceAll("\n", ""));// 执行web回调js方法
				} catch (Exception e) {

				}
			}
		};
		// Type "1" gives a full-screen preview with CameraView mode 0; any other type gives a
		// 240x210 pixel preview with mode 1.
		if ("1".equals(type)) {
			cameraView = new CameraView(WebActivity.this, callback, 0);
			camera_container.setLayoutParams(new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		} else {
			cameraView = new CameraView(WebActivity.this, callback, 1);
			camera_container.setLayoutParams(new RelativeLayout.LayoutParams(
					240, 210));
		}
		camera_container.setVisibility(View.VISIBLE);
		camera_container.addView(cameraView);
	}
	
	/**
	 * Hands the file location and callback name to TouchImageViewActivity as extras; it also
	 * updates the shared file fields that the camera callback reads.
	 */
	public void initView(String filePath, String fileName,
			String callback){
		this.fileName = fileName;
		this.packageName = filePath;
		Intent intent = new Intent(this, TouchImageViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		bundle.putString("fileName", fileName);
		bundle.putString("callback", callback);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * @Description: 初始化webview的一些设置项
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 绑定布局
		setContentView(R.layout.main);
		ActivityContextHolder.getHolder().setCtx(this);
		String sdcarddbPath = EnvConfig.SDCARD_DATABASE_PATH;

		// The bundled database is copied only when the stored flow flag equals "appstoreFlowFlag".
		String flow_flag = DataStorage.create(this).get("flow_flag");
		if (StringUtils.isNotEmpty(flow_flag)) {
			if (flow_flag.equals("appstoreFlowFlag")) {
				CopyFileUtil.copyFiletoDatabase(this);
			}
		}
		web = (MyWebView) findViewById(R.id.web);

		spinnerWidget = (SpinnerWidget) findViewById(R.id.myspinner);
		spinnerWidget
				.setItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Re-styles the chosen row view on every selection, including the
						// programmatic one made by setItemSelected in message 9.
						spinnerWidget.styleSpinner(view);
						if (isV2) {
							String selectedValue = spinnerWidget
									.getValue(position); // id
							// An empty value is ignored, so a placeholder row never calls back
							// into the page.
							if (handler != null
									&& StringUtils.isNotEmpty(selectedValue)) {
								Message msg = handler.obtainMessage();
								msg.what = 8;
								Bundle paramValue = new Bundle();
								paramValue.putString("selectedDropValue",
										selectedValue);
								paramValue.putString("selectedDropName",
										spinnerWidget.getLabel(position)); // label
								paramValue.putString("selectedDropId",
										spinnerWidget.getSelectId()); // id
								paramValue.putString("callBackJsFun",
										spinnerWidget.getCallbackJsFunction()); // 回调js方法
								msg.setData(paramValue);
								handler.sendMessage(msg);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Transparent color first, then the start image, so the image shows until message 1 turns
		// the view white.
		web.setBackgroundColor(0);// 设置背景为透明
		web.setBackgroundResource(R.drawable.start_bg);

		datewidget = new DateWidget(this);
		datewidget.setOnDateSetListener(OnDateChange);
		datewidget.setOnDateClearListener(OnDateClear);
		
		radioDatewidget = new RadioDateWidget(this);
		radioDatewidget.setOnDateSetListener(OnRadioDateChange);
		radioDatewidget.setOnDateClearListener(OnRadioDateClear);
		
		WebSettings settings = web.getSettings();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载...");
		// Device ids are read once here; setDeviceInfo only re-sends these cached values.
		getDeviceInfo();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 设置js支持
		settings.setJavaScriptEnabled(true);
		// 设置缓存
		settings.setAppCacheEnabled(true);

		// 如果值为false，则禁止保存密码
		settings.setSavePassword(false);
		String cacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(cacheDir);
		// 设置应用缓存容量上限
		settings.setAppCacheMaxSize(1024 * 1024 * 100);
		settings.setDomStorageEnabled(true);

		// 设置离线缓存
		settings.setDatabaseEnabled(true);
		// WebSQL databases live under the SD card database path, the same place copyFiletoDatabase
		// fills.
		settings.setDatabasePath(sdcarddbPath);

		settings.setDefaultTextEncodingName("utf-8"); // 设置字符编码
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		CookieManager cookieManager = CookieManager.getInstance();

		// 允许保存Cookie
		cookieManager.setAcceptCookie(true);
		cookieManager.acceptCookie();

		// Loaded before the clients are set, so events from the first load before setWebViewClient
		// runs get default handling.
		web.loadUrl(URL);// 加载本地的网页内容

		web.setWebViewClient(new WebViewClient() {

			// 在webview里打开连接
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只打开本地页面和应用服务器的页面：别的页面不能用到原生接口
				if (url.indexOf("tel:") < 0 && (url.startsWith("file:///android_asset/")
						|| url.startsWith(EnvConfig.WEB_ROOT_CONTEXT_PATH + "/"))) {
					web.loadUrl(url);
					web.requestFocus();
				}

				return true;
			}

			// 传递错误信息
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(WebActivity.this, "网络错误,请稍候再试",
						Toast.LENGTH_LONG).show();
			}

		});
		final Activity activity = this;
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the estimated size, e.g. an estimate of 5 MB raises the quota to 10
				// MB.
				quotaUpdater.updateQuota(estimatedSize * 2); // 设置双倍扩充存储空间
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 percent the page gets device info right away, and again when message 1
				// runs.
				if (newProgress == 100) {
					setDeviceInfo();
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

			// 处理html中的javaScript消息alert
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Replaces the default alert with a non-cancelable dialog; result.confirm() must
				// be called, or the page's script stays blocked on the alert.
				new AlertDialog.Builder(activity).setTitle("javaScript dialog")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			};

		});

		web.setOnStateListener(new MyWebView.OnKeyboardStateListener() {
			@Override
			public void onStateChanged(boolean isShow) {
				// On keyboard hide it sends code 3, which handleMessage has no case for, so it
				// falls to default.
				if (!isShow) {
					handler.sendEmptyMessage(3);
				}
			}
		});

		// Created after the Handler and WebView exist, because the bridge posts messages and may
		// touch the view.
		jsObject = new JSObject(WebActivity.this, handler);

		web.addJavascriptInterface(jsObject, "cpic");

		// 供js调用退出应用
		web.addJavascriptInterface(new Object() {
			// Exposed to the page as cpic_log.out(); it clears the shared context and ends the
			// process.
			public void out() {
				ActivityContextHolder.getHolder().setCtx(null);
				WebActivity.this.finish();
				System.exit(0);
				System.gc();
			}
		}, "cpic_log");

		// 供js调用的本地存储
		storage = Storage.getInstance(this, handler);

		web.addJavascriptInterface(storage, "cpicdb");

		web.addJavascriptInterface(new LogHelper(), "jslog");
		try {
			// Starts the background version check; a failure is only logged and never blocks the
			// page.
			checkApkVersion();
		} catch (Exception e) {
			Log.e(TAG, "升级检测 报错请检查");
		}
	}

	/**
	 * 下载文件
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public String downloadFile(String downloadUrl, DownloadProgress downloadProgress,
			String sessionId, String jsonData, String localUrl,
			String policyId, String callback) throws UnsupportedEncodingException {

		// POSTs jsonData to APP_CONTEXT_PATH + downloadUrl with the caller's session cookie; the
		// connect and socket timeouts are 90000 ms, i.e. 90 seconds.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 90000);
		client.getParams().setParameter("http.socket.timeout", 90000);

		HttpPost httpPost = new HttpPost(EnvConfig.APP_CONTEXT_PATH + downloadUrl);
		httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId);

		StringEntity dataEntity = new StringEntity(jsonData, "UTF-8");
		httpPost.setEntity(dataEntity);

		String returnDownloadFileName = "";
		File file = null;
		try {

			HttpResponse response = client.execute(httpPost);

			if (200 == response.getStatusLine().getStatusCode()) {

				HttpEntity entity = response.getEntity();
				Header[] ss = response.getAllHeaders();
				String xzFlag = "";
				// The download flag is the second "_"-separated part of Content-Disposition, e.g.
				// "x_T_y" gives "T". It is re-read from ISO-8859-1 bytes as UTF-8.
				for (Header s : ss) {
					if ("Content-Disposition".equals(s.getName())) {
						String fileName = s.getValue();
						String temp = fileName.split("_")[1];
						xzFlag = new String(temp.getBytes("ISO-8859-1"), "UTF-8");
						break;
					}
				}
				// The body is saved only when the flag is "T"; otherwise the page callback gets
				// (flag, policyId) and no file is written.
				if (entity != null && "T".equals(xzFlag)) {
					InputStream stream = entity.getContent();
					if (stream != null) {
						// Saved to the directory localUrl + downloadUrl as policyId + ".pdf"; the
						// returned string is that full path.
						String path = localUrl + downloadUrl;
						File dirs = new File(path);
						if (!dirs.exists()) {
							dirs.mkdirs();
						}
						file = new File(dirs, "/" + policyId +  ".pdf");
						returnDownloadFileName = file.getPath();
						FileOutputStream outStream = new FileOutputStream(file);
						byte[] buf = new byte[2048];
						int len = -1;
						while ((len = stream.read(buf)) != -1) {
							outStream.write(buf, 0, len);
						}
						outStream.flush();
						outStream.close();
					}
				} else {
					String strURL = "javascript: " + callback + "('" + xzFlag
							+ "','" + policyId + "')";
					web.loadUrl(strURL.replaceAll("\n", ""));
				}

				if (entity != null) {
					entity.consumeContent();
				}
			} else {
				// A non-200 status goes to the callback as (status, '0'), and the method returns
				// "".
				String strURL = "javascript: " + callback + "('"
						+ response.getStatusLine().getStatusCode() + "','"
						+ 0 + "')";
				web.loadUrl(strURL.replaceAll("\n", ""));
			}
		} catch (Exception e) {
			// Any exception yields "" and removes a partly written file; the page gets no callback
			// in that case.
			returnDownloadFileName = "";
			if (file != null) {
				file.delete();
			}
		} finally {
			// Runs on every path, releasing the connections of this one-off client.
			client.getConnectionManager().shutdown();
		}

		return returnDownloadFileName;
	}

	public void onBackPressed() {
		// Back never navigates inside the WebView; it asks whether to quit, and "确定" ends the
		// process.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否退出？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ActivityContextHolder.getHolder().setCtx(null);
						WebActivity.this.finish();
						System.exit(0);
						System.gc();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	public void uninstall(String apkPackage) {
		// Request code 4 sends the uninstaller's outcome to the requestCode == 4 branch of
		// onActivityResult.
		Uri packageURI = Uri.parse("package:" + apkPackage);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivityForResult(uninstallIntent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the career-dialog flag whatever result arrives.
		jsObject.setShowingCareerDialog(false);
		// Checked first, so any result code of 1 with data is treated as a career pick, whatever
		// the request code. The callback gets (careerId, selectedCode).
		if (resultCode == CAREER_REQUEST_CODE && data != null) {
			web.loadUrl("javascript:" + data.getStringExtra(SearchDialog.CALLBACK_JS_FUNCTION) + "('"
					+ data.getStringExtra(SearchDialog.CAREER_ID) + "','"
					+ data.getStringExtra(SearchDialog.SELECTED_CARRER_CODE) + "')");
		} else if (requestCode == 2) {
			// Request 2: if the target package is now installed, its StartVedioActivity is
			// launched, and this process exits either way.
			boolean isInstall = ApkUpdate.isIntalledApk(this, EnvConfig.androidPackage);
			if (isInstall) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(EnvConfig.androidPackage, EnvConfig.androidPackage +".ui.StartVedioActivity");
				intent.setComponent(cn);
				startActivity(intent);
			}
			ActivityContextHolder.getHolder().setCtx(null);
			WebActivity.this.finish();
			System.exit(0);
		} else if (requestCode == 3) {
			// Request 3 follows the uninstall started in init. If either package is still present,
			// the next removal starts with code 4; otherwise the main URL loads.
			boolean isInstall = ApkUpdate.isIntalledApk(this, EnvConfig.androidPackage);
			boolean isYbInstall = ApkUpdate.isIntalledApk(this, EnvConfig.ybPackage);
			if (isInstall || isYbInstall) {
				if (isInstall) {
					uninstall(EnvConfig.androidPackage);
				} else {
					uninstall(EnvConfig.ybPackage);
				}
			} else {
				handler.sendEmptyMessage(0);
				web.loadUrl(EnvConfig.URL);
			}
		} else if (requestCode == 4) {
			// Request 4: packages still installed means the user declined removal, so the app
			// exits; otherwise it continues to the main URL.
			boolean isInstall = ApkUpdate.isIntalledApk(this, EnvConfig.androidPackage);
			boolean isYbInstall = ApkUpdate.isIntalledApk(this, EnvConfig.ybPackage);
			if (isInstall || isYbInstall) {
				ActivityContextHolder.getHolder().setCtx(null);
				WebActivity.this.finish();
				System.exit(0);
			} else {
				handler.sendEmptyMessage(0);
				Log.i(TAG,EnvConfig.URL);
				web.loadUrl(EnvConfig.URL);
			}
		} else if (resultCode == 22) {
			// Result code 22 and request code 5 both answer phoneReturnVisitBack(policy, status,
			// version); missing data leaves all three empty.
			String st_policy="",st_successStaus="",st_isVersion="";
			if (data != null) {
				Bundle bundle = data.getExtras(); 
				st_policy = bundle.getString("st_policy");
				st_successStaus = bundle.getString("st_successStaus");
				st_isVersion = bundle.getString("st_isVersion");
			}
			web.loadUrl("javascript:" + "phoneReturnVisitBack" + "('" + st_policy + "','" + st_successStaus + "','" + st_isVersion + "')");
		}else if (requestCode == 5) {
			String st_policy="",st_successStaus="",st_isVersion="";
			if (data != null) {
				Bundle bundle = data.getExtras(); 
				st_policy = bundle.getString("st_policy");
				st_successStaus = bundle.getString("st_successStaus");
				st_isVersion = bundle.getString("st_isVersion");
			}
			web.loadUrl("javascript:" + "phoneReturnVisitBack" + "('" + st_policy + "','" + st_successStaus + "','" + st_isVersion + "')");
		} 
	}

	/**
	 * Safe to call from any thread: the URL is loaded later on the Handler thread as message 20.
	 */
	public void doCallBackFunction(String strURL) {

		Message msg = handler.obtainMessage();
		msg.what = 20;
		msg.obj = strURL;
		handler.sendMessage(msg);

	}

	/**
	 * 批量上传压缩图片
	 */
	public void uploadPicZip(String policyNo, String callbackFunction) {
		// Zips the photo folder SDCARD_SXTBWEB_PATH + policyNo + "/" into policyNo + ".zip" next
		// to it, then uploads the archive.
		String imgpath = EnvConfig.SDCARD_SXTBWEB_PATH + policyNo + "/";
		String filelist = zip(imgpath, EnvConfig.SDCARD_SXTBWEB_PATH + policyNo + ".zip");
		try {
			// The upload token is the MD5 hex of the device serial followed by HexChars.
			String md5EncryptValue = sn + getHexChars();
			String encryptValue = MD5Util.md5Hex(md5EncryptValue);
			String uploadSucess = uploadZipFile(EnvConfig.picUploadUrl,
					EnvConfig.SDCARD_SXTBWEB_PATH + policyNo + ".zip", policyNo,
					encryptValue, callbackFunction);
			// Appends one line per upload to uploadList.txt: timestamp, policy number, file list
			// and result.
			File f = new File("/sdcard/sxtbweb/uploadList.txt");
			if (!f.exists()) {
				f.createNewFile();
			}
			FileWriter writer = new FileWriter("/sdcard/sxtbweb/uploadList.txt", true);
			writer.write(new Date() + policyNo + ":" + filelist + " Upload result:"
					+ uploadSucess + "\n");
			writer.close();
		} catch (Exception e1) {
			// Any error reaches the page as (message, '2'); success and HTTP failures are reported
			// inside uploadZipFile.
			String strURL = "javascript:" + callbackFunction + "('"
					+ e1.getMessage() + "','2')";
			web.loadUrl(strURL.replaceAll("\n", ""));
		}
	}

	/**
	 * 上传压缩包
	 */
	public String uploadZipFile(String serverUrl, String zipurl, String policyid,
			String encryptValue, String callbackFunction) throws ClientProtocolException, IOException{
		// Sends a multipart POST with parts policyNo, snCode, encryptValue and file; the connect
		// timeout is 90 seconds.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serverUrl);
		FileBody file = new FileBody(new File(zipurl));
		StringBody descript = new StringBody(policyid);
		StringBody sndescript = new StringBody(sn);
		StringBody encryptValues = new StringBody(encryptValue);
		MultipartEntity reqEntity = new MultipartEntity();
		reqEntity.addPart("policyNo", descript);
		reqEntity.addPart("snCode", sndescript);
		reqEntity.addPart("encryptValue", encryptValues);
		reqEntity.addPart("file", file);
		httppost.setEntity(reqEntity);
		httpclient.getParams().setParameter("http.connection.timeout", 90000);
		HttpResponse response = httpclient.execute(httppost);
		if (200 == response.getStatusLine().getStatusCode()) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String resultStr = EntityUtils.toString(entity);
				// JSONObject.quote turns the response body into a quoted, escaped JavaScript
				// string, so it can be passed as the first argument with status '1'.
				String strURL = "javascript:" + callbackFunction + "(" + JSONObject.quote(resultStr)
						+ ",'1')";
				web.loadUrl(strURL.replaceAll("\n", ""));// 执行web回调js方法
				entity.consumeContent();
				return "true";
			} else {
				// A 200 without a body and a non-200 both report (status, '0') and return "false".
				String strURL = "javascript:" + callbackFunction + "('"
						+ response.getStatusLine().getStatusCode() + "','0')";
				web.loadUrl(strURL.replaceAll("\n", ""));
				return "false";
			}
		} else {
			String strURL = "javascript:" + callbackFunction + "('"
					+ response.getStatusLine().getStatusCode() + "','0')";
			web.loadUrl(strURL.replaceAll("\n", ""));// 执行web回调js方法
			return "false";
		}
	}

	/**
	 * 压缩图片到zip
	 * 
	 * @param souceFileName
	 *            源文件
	 * @param destFileName
	 *            目标文件
	 */
	private String zip(String souceFileName, String destFileName) {
		// Wraps the File-based zip; an IOException is printed and an empty file list is returned.
		File file = new File(souceFileName);
		String filelist = "";
		try {
			filelist = zip(file, destFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filelist;
	}

	/**
	 * 批量压缩文件
	 * 
	 * @param souceFile
	 * @param destFileName
	 *            生成的目标文件
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	private String zip(File souceFile, String destFileName) throws IOException {
		// If the archive cannot be opened, the error is printed and the null stream fails later
		// when the first entry is written.
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(destFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ZipOutputStream out = new ZipOutputStream(fileOut);
		try {
			// close() in finally also writes the zip's central directory, so the archive is
			// complete even if a file read fails.
			return zip(souceFile, out, "");
		} finally {
			out.close();
		}
	}

	/**
	 * 压缩文件到文件流
	 * 
	 * @param souceFile
	 * @param out
	 * @param base
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	private String zip(File souceFile, ZipOutputStream out, String base) throws IOException {
		// Returns a readable list, e.g. "a.jpg--size:2048--", with one segment per file.
		String filelistname = "";
		if (souceFile.isDirectory()) {// 如果原路径为目录，则访问目录下的文件
			File[] files = souceFile.listFiles();
			// Entry names are relative to the zipped folder, e.g. folder/sub/b.jpg becomes
			// "sub/b.jpg", and the folder's own name is left out.
			String s = base.length() == 0 ? "" : base + "/";
			for (File file : files) {
				zip(file, out, s + file.getName());// 通过递归调用将其下的
													// 文件进行压缩
				filelistname = filelistname + file.getName() + "--size:"
						+ file.length() + "--";
			}
			return filelistname;
		} else {// 如果源路径不是目录（为文件），则直接进行压缩
			// A single file passed at the top level keeps its own name as the entry.
			if (base.length() > 0) {// 使用相对路径作为条目名
				out.putNextEntry(new ZipEntry(base));
			} else {// 直接使用文件名作为条目名
				out.putNextEntry(new ZipEntry(souceFile.getName()));
			}
			filelistname = filelistname + souceFile.getName() + "--size:"
					+ souceFile.length() + "--";
			System.out.println("filepath=" + souceFile.getPath());
			FileInputStream in = new FileInputStream(souceFile);
			byte[] by = new byte[1024];
			int b;
			// Copies in 1 KB chunks until read returns -1.
			while (true) {
				b = in.read(by);
				if (b == -1) {
					break;
				}
				out.write(by, 0, b);
			}
			in.close();
		}
		return filelistname;
	}

	/**
	 * 将字符传转为bitmap
	 * 
	 * @param string
	 * @return
	 */
	public Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			// Returns null when the text is not valid base64 or the bytes are not a decodable
			// image.
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void updateApk(String apkStr) {
		String serVersion="";
		String apkUrl = "";
		try {
			// Expects {"version","url"} as built by compareVersion; on a parse error the empty
			// defaults are passed to the updater.
			JSONObject apkJson = new JSONObject(apkStr);
			serVersion = apkJson.getString("version");
			apkUrl = apkJson.getString("url");
			Log.e(TAG, "下载apk地址="+apkUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApkUpdate.startUpdateProgress(this, serVersion,handler, web, apkUrl);		
	}

	/**
	 * 版本升级检测
	 */
	private void checkApkVersion() {
		// The network call runs off the UI thread; its result comes back through message 27.
		new Thread() {
			Context webCtx = WebActivity.this;
			public void run() {
				String paramStr = getApkVersionParam();
				Log.e(TAG, "apk版本接口,请求地址="+ EnvConfig.UPDATE_APK_URL +"; 请求参数="+paramStr);
				// An empty or null reply skips the comparison; compareVersion errors are caught
				// and logged.
				String result = Ajax.send(webCtx,EnvConfig.UPDATE_APK_URL, paramStr, "");
				Log.e(TAG, "apk版本接口,返回结果="+result);
				try {
					if(result!=null && !result.equals(""))
						compareVersion(result);
					else
						Log.e(TAG, "apk版本接口,返回结果有误不比较版本");
				} catch (Exception e2) {
					Log.e(TAG, "compareVersion 版本取值报错");
				}
			}

			private void compareVersion(String result) {
				JSONObject resultJson=null;
				try {
					resultJson = new JSONObject(result);
				} catch (JSONException e1) {
					Log.e(TAG, "apk版本接口返回参数，转json报错");
					e1.printStackTrace();
				}
				String curVersion="",serVersion="";
				try {
					curVersion = ApkUpdate
							.getVerName(webCtx);
					serVersion = resultJson.getJSONObject("result").getString(
							"VERSION");
				} catch (Exception e) {
					Log.e(TAG, "取 curVersion,解析serVersion值报错请检查. ");
					e.printStackTrace();
				}
				// The version strings are compared part by part as integers, e.g. server "1.10"
				// against current "1.2": part 0 is equal, and 10 > 2 on part 1 means update.
				String[] curVersionArr = curVersion.split("\\.");
				String[] serVersionArr = serVersion.split("\\.");
				// 位数不同时，短的版本号缺的位按0比较
				int versionLen = Math.max(serVersionArr.length, curVersionArr.length);

				boolean isUpdate = false;
				for (int i = 0; i < versionLen; i++) {
					int ser = i < serVersionArr.length ? Integer.parseInt(serVersionArr[i]) : 0;
					int cur = i < curVersionArr.length ? Integer.parseInt(curVersionArr[i]) : 0;
					if (ser > cur) {
						isUpdate = true;
						break;
					} else if (ser < cur) {
						// The first part where the current version is higher stops the loop with
						// no update.
						break;
					}
				}

				if (isUpdate) {
					String apkUrl = "";
					try {
						apkUrl = resultJson.getJSONObject("result").getString(
								"VIDEO_URL");
					} catch (JSONException e) {
						Log.e(TAG, "取返回值里的apk地址报错");
						e.printStackTrace();
					}
					JSONObject apkJson = new JSONObject();
					try {
						apkJson.put("url", apkUrl);
						apkJson.put("version", serVersion);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					// Repackages the new version and the VIDEO_URL value into JSON, which
					// updateApk parses on the UI thread.
					msg.obj = apkJson.toString();
					msg.what = 27;
					handler.sendMessage(msg);
				} else {
					Log.e(TAG, "curVersion=" + curVersion + "; serVersion="
							+ serVersion + "不需要升级");
				}
			}

			private String getApkVersionParam() {
				JSONObject outJson = new JSONObject();
				JSONObject params = new JSONObject();
				try {
					// Builds a JSON-RPC 2.0 request whose params carry the package name and device
					// serial.
					outJson.put("id", 1);
					outJson.put("!version", 1);
					outJson.put("method", "com.apperian.easesdk.mobile_updateapp");
					outJson.put("jsonrpc", "2.0");
					PackageInfo info = webCtx.getPackageManager().getPackageInfo(
							webCtx.getPackageName(), 0);
					String packageNames = info.packageName;
					String devicesn = DeviceUtil.getDeviceSN(webCtx);
					// A missing serial is replaced by the fixed placeholder "UUU000001".
					if (devicesn == null || devicesn.equals(""))
						devicesn = "UUU000001";

					params.put("packname", packageNames);
					params.put("devicesn", devicesn);
					outJson.put("params", params);
				} catch (Exception e) {
					Log.e(TAG, "获取apk版本接口，组装参数出错。");
					e.printStackTrace();
				}

				return outJson.toString();
			}

		}.start();

	}

	public void init() {
		// Checks the server version in the background behind a progress dialog; isLoadOver is
		// false while the task is running.
		new ProgressAsyncTask<Void, Void, LogVersionPo>(this, "正在检测证件拍照apk升级...", true) {
			@Override
			protected void onCancelled() {
				// Cancelling the check closes this activity.
				isLoadOver = true;
				super.onCancelled();
				WebActivity.this.finish();
			}

			@Override
			protected void onPreExecute() {
				isLoadOver = false;
				super.onPreExecute();

			}

			@Override
			protected LogVersionPo doInBackground(Void... params) {
				return checkNewApkVersion(WebActivity.this);
			}

			@Override
			protected void onPostExecute(LogVersionPo versionPo) {
				isLoadOver = true;
				if (versionPo != null) {
					super.onPostExecute(versionPo);
					String versionType = versionPo.getVersionType();
					// Type "3": the main URL loads only when the installed versionCode is at least
					// the server's; otherwise nothing further happens here.
					if ("3".equals(versionType)) {
						int currentVersion = ApkUpdate.getVerCode(WebActivity.this);
						int serverVersionCode = NumberUtils.toInt(versionPo.version_number);
						if (currentVersion >= serverVersionCode) {
							handler.sendEmptyMessage(0);
							web.loadUrl(EnvConfig.URL);
						}
					}else if ("2".equals(versionType)) {
						boolean isAndroidInstall = ApkUpdate
								.isIntalledApk(WebActivity.this, EnvConfig.androidPackage);
						boolean isYbInstall = ApkUpdate.isIntalledApk(WebActivity.this, EnvConfig.ybPackage);
						
						if(isAndroidInstall || isYbInstall){
							if (isAndroidInstall) {
								Uri packageURI = Uri.parse("package:" + EnvConfig.androidPackage);
								Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
								startActivityForResult(uninstallIntent, 3);
							}else if (isYbInstall) {
								Uri packageURI = Uri.parse("package:" + EnvConfig.ybPackage);
								Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
								startActivityForResult(uninstallIntent, 3);
							}
						}else{
							int currentVersion = ApkUpdate.getVerCode(WebActivity.this);
							int serverVersionCode = NumberUtils.toInt(versionPo.version_number);
							if (currentVersion >= serverVersionCode) {
								handler.sendEmptyMessage(0);
								web.loadUrl(EnvConfig.URL);
							}
						}
						
					}else if ("0".equals(versionType)) {
						boolean isInstall = ApkUpdate.isIntalledApk(WebActivity.this, EnvConfig.androidPackage);
						if(isInstall){
							new AlertDialog.Builder(WebActivity.this).setTitle("软件升级")
									.setMessage("本设备未开通网页版，请使用安卓版!").setPositiveButton("确定", new AlertDialog.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											WebActivity.this.finish();
											System.exit(0);
										}
									}).show();
						}else{
							ApkUpdate.startChangeVersionProgress(WebActivity.this, versionPo, handler, web, versionPo.getVersion_url());
						}
					}
				} else {
					// A null result means the server could not be reached or parsed.
					DialogHelper.showToastCanceledOnTouchOutside(
							WebActivity.this, null,
							EnvConfig.PAD_NOT_CONNECT_SERVER_ERROR);
				}
			}
		}.execute();
	}

	/**
	 * 检测证件拍照APK版本信息
	 * 
	 * @param ctx
	 * @return {LogVersionPo}
	 */
	public static LogVersionPo checkNewApkVersion(Context ctx) {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				"http.protocol.content-charset", "UTF-8");
		LogVersionPo po = null;
		try {
			HttpPost httppost = new HttpPost(EnvConfig.SERVER_UPDATE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			int currentVersion = ApkUpdate.getVerCode(ctx);
			// Sends "5_" plus the installed versionCode, e.g. versionCode 42 gives "5_42".
			String versionType = "5_" + currentVersion;
			reqEntity.addPart("versionType",
					new StringBody(versionType, Charset.forName("UTF-8")));
			String devicesn = DeviceUtil.getDeviceSN(ctx);
			reqEntity.addPart("snCode",
					new StringBody(devicesn, Charset.forName("UTF-8")));
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();
			String str = EntityUtils.toString(resEntity);
			JSONObject o = new JSONObject(str);
			po = new LogVersionPo();
			po.setVersion_number(o.getString("version_number"));
			if(o.has("version_content")){
				po.setVersion_content(o.getString("version_content"));
			}
			EnvConfig.DOWNLOAD_ROOT_CONTEXT_PATH = o
					.getString("version_url");
			// Keeps the URL up to and including "sxtbweb" (7 characters), e.g. "a/sxtbweb/b.apk"
			// becomes "a/sxtbweb".
			EnvConfig.DOWNLOAD_ROOT_CONTEXT_PATH = EnvConfig.DOWNLOAD_ROOT_CONTEXT_PATH
					.substring(0, EnvConfig.DOWNLOAD_ROOT_CONTEXT_PATH
							.indexOf("sxtbweb") + 7);
			po.setVersion_url(o.getString("version_url"));
			po.setVersion_nei_url(o.getString("version_nei_url"));
			po.setVersionType(o.getString("versionType"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing required key or bad JSON, returns null; the finally
			// block still shuts the client down.
			return null;
		} finally {
			try {
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
		return po;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * @Description: 关闭软键盘
	 */
	public void hideKeyboard() {
		View f_view = getCurrentFocus();
		// Nothing happens when no view has focus, because there is no window token to pass.
		if (null != f_view) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(f_view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * @Description: 获取androidID、SN 和 SIM卡
	 */
	private void getDeviceInfo() {
		androidID = DeviceUtil.getAndroidID(this);
		sn = DeviceUtil.getDeviceSN(this);
		sim = DeviceUtil.getSIM(this);
	}

	/**
	 * @Description: 日期控件回调接口
	 */
	private MyDatePickerDialog.OnDateSetListener OnDateChange = new MyDatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Calendar months are zero-based, so monthOfYear 0 is formatted as month 01.
			String dateStr = setDate(year, monthOfYear, dayOfMonth);
			Message msg = new Message();
			msg.obj = dateStr;
			msg.what = 2;
			handler.sendMessage(msg);
		}
	};

	/**
	 * @Description: 日期控件清除回调
	 */
	private DialogInterface.OnClickListener OnDateClear = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Message msg = new Message();
			// An empty value sent as message 2 clears the target field.
			msg.obj = "";
			msg.what = 2;
			handler.sendMessage(msg);
		}
	};

	public String setDate(int year, int month, int day) {
		Calendar selectedCal = Calendar.getInstance();
		// Only year, month and day are set, and the time of day stays current; the "yyyy-MM-dd"
		// format drops it anyway.
		selectedCal.set(year, month, day);
		return DateUtils.format(selectedCal.getTime(),
				"yyyy-MM-dd");
	}

	/*
	 * 仿 DateChange方法
	 */
	private RadioMyDatePickerDialog.OnDateSetListener OnRadioDateChange = new RadioMyDatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, String longtime, int year, int monthOfYear,
				int dayOfMonth) {

			String dateStr = "";
			// "1" means long-term validity and sends that fixed text instead of a date; any value
			// other than "1" or "0" sends "".
			if (longtime.equals("1")) {
				dateStr = "长期有效";
			}else if(longtime.equals("0")){
				dateStr = setDate(year, monthOfYear, dayOfMonth);
			}
			Message msg = new Message();
			msg.obj = dateStr;
			msg.what = 2;
			handler.sendMessage(msg);
			
		}
	};

	/*
	 * 仿 DateClear方法
	 */
	private DialogInterface.OnClickListener OnRadioDateClear = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Message msg = new Message();
			msg.obj = "";
			msg.what = 2;
			handler.sendMessage(msg);
		}
	};

	/**
	 * @Description: 将android设备信息传递给js
	 */
	private void setDeviceInfo() {

		// Sends androidId, sn, sim, ip and padModel as a JSON string to the page's setDeviceInfo
		// function, wrapped in single quotes.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("androidId", androidID);
			jsonObject.put("sn", sn);
			jsonObject.put("sim", sim);
			jsonObject.put("ip", DeviceUtil.getLocalIpAddress());
			jsonObject.put("padModel", DeviceUtil.getPadModel());

			web.loadUrl("javascript: setDeviceInfo('" + jsonObject.toString()
					+ "')");
		} catch (JSONException e) {
			Log.e(getClass().getCanonicalName(), "build json got error: ", e);
		}
	}

	/**
	 * @param inStream
	 *            流对象
	 * @return字节数组
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads until end of stream and closes both streams, so the caller must not reuse
		// inStream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	public void saveFile(Bitmap bm, String fileName, String path)
			throws IOException {
		// path and fileName are joined directly, so path must end with a separator.
		File myCaptureFile = new File(path + fileName);
		myCaptureFile.getParentFile().mkdirs();
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// JPEG at quality 100, the highest setting.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}

	public WebView getWebView() {
		return web;
	}

	public DateWidget getDatewidget() {
		return datewidget;
	}

	@Override
	protected void onDestroy() {
		// Clears every DataStorage entry, so flags such as flow_flag do not outlive this activity.
		DataStorage.create(this).deleteAll();
		if (pd != null) {
			pd.dismiss();
		}
		// Closes the storage bridge; a page call to cpicdb after this point finds it closed.
		storage.close();
		ActivityContextHolder.getHolder().setCtx(null);
		super.onDestroy();
	}

	public Handler getHandler() {
		return this.handler;
	}

	public String getHexChars() {
		return HexChars;
	}

	public void setHexChars(String hexChars) {
		HexChars = hexChars;
	}

}
