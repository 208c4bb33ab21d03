/*
 * Sends blocking HTTP POST requests with Apache HttpClient, using 60-second connect and read
 * timeouts, and returns the reply as one string. On a 200 reply to a URL containing "login", the
 * session cookie value is put directly before the body. Any other status, or any exception, gives
 * an empty string. The client is shut down after every call, and the result is always decoded
 * again from ISO-8859-1 bytes to UTF-8. sendLogin differs by ignoring its URL argument and posting
 * JSON to EnvConfig.LOGIN_URL.
 */
package com.talsaria.xgx.helper;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Ajax {

	public static String send(final Context ctx, String requestUrl, String data, String sessionId) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String res = "";
		// 请求超时
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
		// 读取超时
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
		try {
			HttpPost httpPost = new HttpPost(requestUrl);
			httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId);
			httpPost.setHeader("Cookie", "WXTL_JSESSIONID=" + sessionId);
			StringEntity se;
			se = new StringEntity(data, "UTF-8");
			httpPost.setEntity(se);
			Log.e("uuuuuuuurl", requestUrl);
			// This blocks the calling thread for up to the timeouts, so callers on Android must
			// not run it on the main thread.
			HttpResponse response = httpclient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 登录请求时，会话ID放在返回内容之前
				if (requestUrl.contains("login")) {
					CookieStore cookieStore = httpclient.getCookieStore();
					List<Cookie> cookies = cookieStore.getCookies();
					// Every cookie whose name contains "JSESSIONID" matches, and the last one
					// wins: cookies JSESSIONID=abc then WXTL_JSESSIONID=def leave res as "def".
					for (int i = 0; i < cookies.size(); i++) {
						Cookie cook = cookies.get(i);
						if ("JSESSIONID".equals(cook.getName()) || cook.getName().contains("JSESSIONID")) {
							res = cook.getValue();
						}
					}
				}
				try {
					HttpEntity resEntity = response.getEntity();
					// The body is appended with no separator, e.g. "def{...}", so the caller must
					// know the session id's length to split the two.
					res = res + EntityUtils.toString(resEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭http连接
			httpclient.getConnectionManager().shutdown();
			// 重定向字符串编码
			try {
				// When the entity gives no charset, EntityUtils decodes as ISO-8859-1; getting
				// those bytes back and decoding them as UTF-8 restores multibyte text. An ASCII
				// session prefix is unchanged.
				res = new String(res.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	// 登录
	public static String sendLogin(final Context ctx, String requestUrl, String data, String sessionId) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		String res = "";
		// 请求超时
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
		// 读取超时
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
		httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, new Integer(60000));
		try {
			// The requestUrl argument is replaced here, so the "login" check below depends on
			// EnvConfig.LOGIN_URL containing that word.
			requestUrl = EnvConfig.LOGIN_URL;
			HttpPost httpPost = new HttpPost(requestUrl);
			httpPost.addHeader("content-type","application/json");
			StringEntity se;
			se = new StringEntity(data, "UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httpPost.setEntity(se);
			Log.e("请求地址", requestUrl);
			HttpResponse response = httpclient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 登录请求时，会话ID放在返回内容之前
				if (requestUrl.contains("login")) {
					CookieStore cookieStore = httpclient.getCookieStore();
					List<Cookie> cookies = cookieStore.getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						Cookie cook = cookies.get(i);
						if ("JSESSIONID".equals(cook.getName()) || cook.getName().contains("JSESSIONID")) {
							res = cook.getValue();
						}
					}
				}
				try {
					HttpEntity resEntity = response.getEntity();
					// If reading the body fails, the session id gathered above is still returned
					// on its own.
					res = res + EntityUtils.toString(resEntity);
				} catch (Exception e) {
					Log.e("sendLogin", "response请求超时");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e("sendLogin", "response请求超时");
			e.printStackTrace();
		} finally {
			// 关闭http连接
			httpclient.getConnectionManager().shutdown();
			// 重定向字符串编码
			try {
				res = new String(res.getBytes("ISO-8859-1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
}
