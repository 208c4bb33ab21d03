/*
 * Shows one bitmap enlarged in a dialog with a close button, and plays the scale animation on the
 * image each time the dialog is created.
 */
package com.talsaria.xgx.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talsaria.xgx.browsermobile.R;

public class ShowImageDialog extends Dialog{
	
	private Context context;
	private ImageView img;
	private ImageButton close;
	private Bitmap bm;

	public ShowImageDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Constructor that supplies the bitmap; the one-argument form leaves it null, so the image
	 * view shows nothing.
	 */
	public ShowImageDialog(Context context, int theme, Bitmap bm) {
		super(context, theme);
		this.context = context;
		this.bm = bm;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_show_image);
		
		img = findViewById(R.id.image_dialog);
		img.setImageBitmap(bm);
		
		close = findViewById(R.id.dialog_close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowImageDialog.this.dismiss();
			}
		});
		
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale);
		// Keeps the animation's final transform after it ends, so the image does not snap back to
		// its starting state.
		animation.setFillAfter(true);
		img.startAnimation(animation);
		
	}
}
