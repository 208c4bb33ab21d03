/*
 * A walk-through that asserts nothing, run by hand to see what the app does on start.
 */
package com.talsaria.xgx.browsermobile;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * Starts the stand-in server and the app under Robolectric, prints what the app loaded and which
 * bridges the page gets, then logs in as login.html does and prints what comes back.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// This class has no class rule, so it starts StandInServer itself and stops it at the end.
		StandInServer server = StandInServer.start();
		WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		WebView web = activity.getWebView();
		ShadowWebView shadow = shadowOf(web);
		System.out.println("loaded: " + shadow.getLastLoadedUrl());
		for (String bridge : new String[] { "cpic", "cpicdb", "cpic_log", "jslog" }) {
			Object o = shadow.getJavascriptInterface(bridge);
			// getJavascriptInterface gives null for a name the web view did not register, and that
			// is printed as "none".
			System.out.println("bridge " + bridge + ": " + (o == null ? "none" : o.getClass().getName()));
		}
		// Unlike the login helper in the tests, this request sends an empty devicesn.
		String body = "{\"id\":1,\"method\":\"com.apperian.easesdk.login\",\"jsonrpc\":\"2.0\","
				+ "\"params\":{\"user\":\"zhangsan\",\"password\":\"pass1234\",\"devicesn\":\"\"}}";
		((JSObject) shadow.getJavascriptInterface("cpic")).androidAjaxForLogin("/login", body, "", "loginBack");
		AppTestSupport.waitForUrl(activity, "javascript:loginBack(");
		// waitForUrl has just returned, so the last loaded URL is the callback carrying the login
		// answer.
		System.out.println("login answer: " + shadow.getLastLoadedUrl());
		server.stop();
	}
}
