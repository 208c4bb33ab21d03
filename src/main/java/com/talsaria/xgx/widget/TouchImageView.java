/*
 * ImageView showing the image file at path, turned by a multiple of 90 degrees. The file is
 * decoded into source once, when first needed, and each show or save builds the turned bitmap from
 * it. So path must be set before the view is attached.
 */
package com.talsaria.xgx.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示path处的JPEG图片，可左右旋转90度并另存
 */
public class TouchImageView extends ImageView {

	/** 图片路径 */
	public String path;
	private Bitmap source;
	private int degrees = 0;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		show();
	}

	public void roateLeft() {
		// Adding 270 modulo 360 turns left by 90 degrees: 0 becomes 270, then 180.
		degrees = (degrees + 270) % 360;
		show();
	}

	public void roateRight() {
		degrees = (degrees + 90) % 360;
		show();
	}

	/**
	 * 将旋转后的图片保存到path，返回该图片
	 */
	public Bitmap CreatNewPhoto(String path) throws IOException {
		Bitmap bmp = rotated();
		if (bmp == null) {
			throw new IOException("no picture at " + this.path);
		}
		// The file is written to the parameter path, not the field, as JPEG at quality 100.
		FileOutputStream out = new FileOutputStream(path);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		return bmp;
	}

	private void show() {
		setImageBitmap(rotated());
	}

	private Bitmap rotated() {
		if (source == null && path != null) {
			source = BitmapFactory.decodeFile(path);
		}
		if (source == null || degrees == 0) {
			return source;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
	}
}
