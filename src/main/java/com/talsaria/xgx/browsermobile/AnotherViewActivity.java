/*
 * Shows a web page in a WebView built in code and used as the whole content, loading the address
 * passed in the intent extra named url.
 */
package com.talsaria.xgx.browsermobile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开另外一个页面：web view加载intent中的url
 */
public class AnotherViewActivity extends Activity {

	private WebView web;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to
		// another app.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
