/*
 * Fetches a URL over HTTP GET once and hands the body back either as a string or as a parsed
 * JSONObject, and separately reports whether the device has a usable network. The getters fill
 * three cached fields in a chain: getResponsJSON parses the string that getResponsString reads
 * from the response that getHttpResponse obtains through httpPost. Each cache is filled at most
 * once, so one instance makes at most one request. Failures never throw to the caller; they become
 * JSON text with "success":false.
 */
package com.talsaria.xgx.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	public static String TAG = "HttpRequest";

	/**
	 * Set once in the constructor; every request this instance makes goes to this URL.
	 */
	private String requestUrl;
	private JSONObject responsJSON;
	/**
	 * Created inside httpPost and shut down after the body has been read in setResponsString.
	 */
	private HttpClient client;
	private HttpResponse httpResponse;
	private String responsString;

	public HttpRequest(String url) {
		this.requestUrl = url;
	}

	public JSONObject getResponsJSON() {
		if (responsJSON == null) {
			setResponsJSON();
		}
		return responsJSON;
	}

	public String getResponsString() {
		if (responsString == null) {
			setResponsString();
		}
		return responsString;
	}

	private HttpResponse getHttpResponse() throws Exception {
		if (httpResponse == null) {
			httpResponse = httpPost();
		}
		return httpResponse;
	}

	/**
	 * A body that is not a JSON object lands in the catch and is replaced by
	 * {"success":false,"msg":...} carrying the parse error message, quoted so it stays valid JSON.
	 */
	private void setResponsJSON() {
		try {
			if (responsJSON == null) {
				responsJSON = new JSONObject(getResponsString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {

				String tempStr = "{\"success\":false,\"msg\":"
						+ JSONObject.quote(e.getMessage()) + "}";

				responsJSON = new JSONObject(tempStr);

			} catch (JSONException je) {
				je.printStackTrace();
				// Leaves responsJSON null, so getResponsJSON returns null in this case only.
				return;
			}

		}
	}

	/**
	 * Always leaves responsString non-null. A null response, a non-200 status or a read error all
	 * end in the same fixed error JSON with "type":1. For example, a 404 throws "请求失败:404", but
	 * that message is dropped in favour of the URL-unreachable text.
	 */
	private void setResponsString() {

		try {
			HttpResponse response = getHttpResponse();

			if (response == null) {
				throw new Exception("请求失败:URL(" + this.requestUrl + ")无法访问！");

			}

			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception(
						"请求失败:" + response.getStatusLine().getStatusCode());
			}
			// 请求和响应都成功了

			if (this.responsString == null) {
				this.responsString = EntityUtils.toString(response.getEntity(),
						"UTF-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
			this.responsString = "{\"success\":false,\"type\":1,\"msg\":\"请求失败:URL("
					+ this.requestUrl + ")无法访问！\"}";

		} finally {

			// Runs after the entity has been read, so the body can't be read again from the cached
			// httpResponse; the cached string is what later calls see.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * Sends a GET, not a POST. Errors from execute are printed and swallowed, so the result is
	 * null, which setResponsString turns into its error JSON.
	 */
	private HttpResponse httpPost() throws Exception {

		client = new DefaultHttpClient();
		HttpGet get = new HttpGet(this.requestUrl);
		HttpResponse httpRes = null;
		try {
			httpRes = client.execute(get);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return httpRes;
	}

	/**
	 * 检测网络是否正常
	 */
	public static boolean checkInternet(Activity ctx) {
		// With a null Activity no check is made and true is returned.
		boolean haveInternet = true;
		Log.d("haveInternet", "check network connect");
		if (ctx != null) {
			haveInternet = false;
			ConnectivityManager manager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo workNetinfo = manager.getActiveNetworkInfo();
			if (workNetinfo != null)
				haveInternet = workNetinfo.isAvailable();
			else {
				// With no active network, any network reporting CONNECTED counts as online;
				// otherwise the result stays false.
				NetworkInfo[] wrkNetInfos = manager.getAllNetworkInfo();
				if (wrkNetInfos != null) {
					for (int i = 0; i < wrkNetInfos.length; i++) {
						Log.d("haveInternet", "connect state:"
								+ wrkNetInfos[i].getTypeName() + ":"
								+ wrkNetInfos[i].getState());
						if (wrkNetInfos[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
			Log.d("haveInternet", "connect state:" + haveInternet);
		}
		return haveInternet;
	}
}
