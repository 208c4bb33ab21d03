/*
 * Builds WebActivity through its full lifecycle with no server and checks what it sets up. The
 * checks are the login asset page loaded first, the four bridge names, the device-info call once
 * loading reaches 100%, and how URL loads are overridden.
 */
package com.talsaria.xgx.browsermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talsaria.xgx.widget.MyWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityStartTest {

	@Test
	public void startLoadsLoginPageRegistersBridgesAndSendsDeviceInfo() {
		WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		WebView web = activity.getWebView();
		// The web view is checked to be the same instance that the layout holds under R.id.web,
		// and to be a MyWebView.
		assertTrue(web == activity.findViewById(R.id.web) && web instanceof MyWebView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("file:///android_asset/static/login.html", shadow.getLastLoadedUrl());
		for (String bridge : new String[] { "cpic", "cpicdb", "cpic_log", "jslog" }) {
			assertNotNull(bridge, shadow.getJavascriptInterface(bridge));
		}
		// Robolectric never reports progress, so progress 100 is sent by hand, and that makes the
		// app call setDeviceInfo with JSON that includes padModel.
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		String url = shadow.getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript: setDeviceInfo('{") && url.contains("\"padModel\""));
		// a link to another site is not opened in the web view that holds the bridges
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/index.html");
		// The last loaded URL is unchanged, so the other site was not loaded into this view.
		assertEquals(url, shadow.getLastLoadedUrl());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/static/login.html");
		// An asset page of the app itself is loaded into the view.
		assertEquals("file:///android_asset/static/login.html", shadow.getLastLoadedUrl());
	}
}
