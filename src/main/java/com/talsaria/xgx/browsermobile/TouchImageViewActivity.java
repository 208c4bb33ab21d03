/*
 * Shows a stored JPEG in a TouchImageView, lets the user rotate it with buttons, and on save hands
 * the result to a JavaScript callback in the WebActivity kept by ActivityContextHolder. The
 * launching intent must carry the "filePath", "fileName" and "callback" extras, which onCreate
 * reads before anything else runs. saveAndExit builds a fresh bitmap through the view, turns it
 * into a base64 data URI and calls the callback with that URI and the file name. The screen then
 * closes, whether or not saving succeeded.
 */
package com.talsaria.xgx.browsermobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.talsaria.xgx.helper.ActivityContextHolder;
import com.talsaria.xgx.helper.EnvConfig;
import com.talsaria.xgx.util.TypeTransformUtil;
import com.talsaria.xgx.widget.TouchImageView;

import java.io.IOException;

public class TouchImageViewActivity extends Activity implements View.OnTouchListener {

	TouchImageView touchImageView;
	
	String filePath;
	
	String fileName;
	
	String callback;
	
	private WebView web;
	
	/**
	 * Read once when the activity object is built; saveAndExit reads the holder again so it uses
	 * whatever activity is stored at save time.
	 */
	private WebActivity ctx = (WebActivity)ActivityContextHolder.getHolder().getCtx();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		filePath = bundle.getString("filePath");
		fileName = bundle.getString("fileName");
		callback = bundle.getString("callback");
		setContentView(R.layout.picture);
		touchImageView = (TouchImageView) findViewById(R.id.iv_image);
		// The path is built from the extras, e.g. filePath "a" and fileName "b" give
		// "/sdcard/sxtbweb/a/b.jpg".
		touchImageView.path = "/sdcard/sxtbweb/" + filePath+ "/" + fileName + ".jpg";
	}

	public void click(View v) {
		// Buttons are told apart by view id; views with any other id do nothing.
		switch (v.getId()) {
		case R.id.btn_left:
			touchImageView.roateLeft();
			break;

		case R.id.btn_right:
			touchImageView.roateRight();
			break;

		case R.id.btn_midddle:
			saveAndExit();
			break;
		case R.id.btn_midddle2:
			onBackPressed();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch unconsumed.
		return false;
	}
	
	

	@Override
	public void onBackPressed() {
		this.finish();
	}

	public void saveAndExit(){
		try {
			ctx = (WebActivity)ActivityContextHolder.getHolder().getCtx();
			// Any IOException from building the photo skips the callback but still reaches finish
			// below.
			Bitmap bmp = touchImageView.CreatNewPhoto(EnvConfig.SDCARD_SXTBWEB_PATH + filePath+ "/" + fileName + ".jpg");
			String base = TypeTransformUtil.bitmapToBase64(bmp);
			base = "data:image/gif;base64,"+base;
			// With callback "cb" and fileName "x" this yields "javascript:
			// cb('data:image/gif;base64,...','x')".
			String url = "javascript: "+callback+"('" + base + "','" + fileName + "')";
			// Newlines are stripped because a line break inside the quoted base64 literal would
			// end the JavaScript string early.
			ctx.doCallBackFunction(url.replaceAll("\n", ""));
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.finish();
	}
}
