/*
 * Reports the soft keyboard opening and closing by checking the bottom of the window's visible
 * frame on each measure. The first measure after a listener is set records that bottom as the
 * baseline.
 */
package com.talsaria.xgx.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

	// 上次的高度
	private int preRectBottom = -1;
	// 初始的高度
	private int rectBottom;
	private OnKeyboardStateListener mOnStateListener;

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (null != mOnStateListener) {
			Rect r = new Rect();
			getWindowVisibleDisplayFrame(r);// application bar or dock height
											// included
			if (preRectBottom != -1) {
				// Only changes report. For example, with a baseline of 1920, a bottom of 1100
				// sends true, and a return to 1920 sends false.
				if (preRectBottom != r.bottom) {
					if(r.bottom != rectBottom){
						// up
						mOnStateListener.onStateChanged(true);
					}else{
						//down
						mOnStateListener.onStateChanged(false);
					}
				}
				preRectBottom = r.bottom;
			}else{
				preRectBottom = r.bottom;
				rectBottom = preRectBottom;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnStateListener(OnKeyboardStateListener listener) {
		this.mOnStateListener = listener;
	}

	public interface OnKeyboardStateListener {
		public void onStateChanged(boolean isSoftKeyboardOpened);
	}

}
