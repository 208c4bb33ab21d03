/*
 * Callback that receives the picker and the chosen year, month and day.
 */
package com.talsaria.xgx.widget;

import android.widget.DatePicker;

/**
 * 日期选定的回调
 */
public interface OnDateSetListener {
	void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
}
