/*
 * Process-wide lazy singleton holding one Activity reference, stored with setCtx and read with
 * getCtx; getCtx returns null until something has been set.
 */
package com.talsaria.xgx.helper;

import android.app.Activity;

public class ActivityContextHolder {
	private final static String KEY = "key";
	
	private Activity context ;
	private static ActivityContextHolder holder;
	
	public static ActivityContextHolder getHolder(){
		if(null == holder){
			synchronized(KEY){
				if(null == holder){
					holder = new ActivityContextHolder ();
				}
			}
		}
		return holder;
	}
	
	public Activity getCtx(){
		return context;
	}
	
	public void setCtx(Activity ctx){
		context = ctx;
	}
}
