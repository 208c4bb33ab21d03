package com.talsaria.xgx.browsermobile;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric and prints what it loaded and which bridges the page gets.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		WebView web = activity.getWebView();
		ShadowWebView shadow = shadowOf(web);
		System.out.println("loaded: " + shadow.getLastLoadedUrl());
		for (String bridge : new String[] { "cpic", "cpicdb", "cpic_log", "jslog" }) {
			Object o = shadow.getJavascriptInterface(bridge);
			System.out.println("bridge " + bridge + ": " + (o == null ? "none" : o.getClass().getName()));
		}
	}
}
