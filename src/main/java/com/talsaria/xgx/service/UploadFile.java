/*
 * Uploads the app's local SQLite file to a configured server after the user confirms. The
 * constructor dispatches on a flag, a confirmation dialog starts the background task, and that
 * task posts the file as multipart data with an MD5 value built from the device serial. The result
 * is shown as a toast.
 */
package com.talsaria.xgx.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talsaria.xgx.helper.DialogHelper;
import com.talsaria.xgx.helper.EnvConfig;
import com.talsaria.xgx.helper.ProgressAsyncTask;
import com.talsaria.xgx.util.DeviceUtil;
import com.talsaria.xgx.util.MD5Util;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile {
	/**拼接数据  */
	private final static String HEX_CHARS ="UPLOAD_SALT_PLACEHOLDER";
	
	
	public UploadFile(Context ctx,int Flag) {
			// Only flag 1 does anything; any other value builds an object that does nothing.
			switch (Flag) {
				case 1:// 上传本地数据库
					uploadLocalDB(ctx);
					break;
				default:
					break;
			}
	}

	/**
	 *上传本地数据库到服务器端
	 * 
	 * @param ctx
	 */
	private void uploadLocalDB(final Context ctx) {
		// Only the positive button starts the upload; the negative listener is empty, so that
		// button just closes the dialog.
		new AlertDialog.Builder(ctx)
				.setTitle("系统提示")
				.setMessage("PAD本地数据库上传即将开始")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						loadingDB(ctx);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void loadingDB(final Context ctx) {
		// Uses the two-argument constructor, so the dialog's negative button stays disabled.
		new ProgressAsyncTask<Object, Object, String>(ctx,
				"正在上传......") {

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected String doInBackground(Object... params) {
				String resultCode = "0";
				// Any exception is swallowed and leaves resultCode as "0", which onPostExecute
				// reports as a failed upload.
				try {
					String md5EncryptValue = DeviceUtil.getDeviceSN(ctx) + HEX_CHARS;
					String encryptValue = MD5Util.md5Hex(md5EncryptValue);//md5加密获取encryptValue
					String picUploadDbUrl = EnvConfig.picUploadDbUrl;
					boolean result = uploadDbFile(ctx, picUploadDbUrl, encryptValue);//上传数据库文件
					resultCode = result ? "1" : "0";
				} catch (Exception e) {
				}
				return resultCode;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only the exact string "1" counts as success.
				if (null != result && "1".equals(result)) {
					DialogHelper.showToast(ctx, null,
							"上传成功！");
				} else {
					DialogHelper.showToast(ctx, null,
							"上传失败，请联系运维人员！");
				}
			}
		}.execute();
	}

	private boolean uploadDbFile(Context ctx, String serverUrl,String encryptValue)
			throws ClientProtocolException, IOException, JSONException {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serverUrl);
		// The same file name Storage opens, resolved through the application context's database
		// path.
		File dbFile = ctx.getApplicationContext().getDatabasePath("cpic_web.db");
		FileBody file = new FileBody(dbFile);
		StringBody sndescript = new StringBody(
				DeviceUtil.getDeviceSN(ctx));
		StringBody encryptValues = new StringBody(encryptValue);
		StringBody businessCode = new StringBody("DBFile");
		StringBody uploadFileName=new StringBody("cpicWeb"+DeviceUtil.getDeviceSN(ctx));
		
		MultipartEntity reqEntity = new MultipartEntity();
		reqEntity.addPart("file", file);
		reqEntity.addPart("snCode", sndescript);
		reqEntity.addPart("encryptValue", encryptValues);
		reqEntity.addPart("businessCode", businessCode);
		reqEntity.addPart("uploadFileName",uploadFileName);
		
		httppost.setEntity(reqEntity);
		// Sets the connect timeout to 1000 * 90 = 90000 ms (90 s). It bounds only opening the
		// connection, not reading the reply.
		httpclient.getParams().setParameter("http.connection.timeout", 1000 * 90);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			// BasicResponseHandler throws for statuses of 300 and above. A body without a "status"
			// key throws JSONException, so success needs a 2xx reply whose status reads "true".
			String response = httpclient.execute(httppost, responseHandler);
			return response != null ? "true".equals(new org.json.JSONObject(response).getString("status")) : false;
		} finally {
			// Releases the client's connections whether the request succeeds or throws.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
