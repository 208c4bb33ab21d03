/*
 * Callback that takes feedback text and one Bitmap.
 */
package com.talsaria.xgx.widget;

import android.graphics.Bitmap;

public interface DialogListener {
	
	public void sendFeedback(String content,Bitmap feedbackImgs);
}
