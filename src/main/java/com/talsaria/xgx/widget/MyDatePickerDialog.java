/*
 * Dialog around one DatePicker that reports the picked year, month and day to the callback only
 * when the positive button is pressed; cancelling reports nothing. The dialog itself is the
 * picker's change listener.
 */
package com.talsaria.xgx.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import com.talsaria.xgx.browsermobile.R;

/**
 * 日期选择对话框，点[确定]时回报所选日期
 */
public class MyDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		DatePicker.OnDateChangedListener {

	private final DatePicker mDatePicker;
	private final OnDateSetListener mCallBack;

	/**
	 * 日期选定的回调
	 */
	public interface OnDateSetListener extends com.talsaria.xgx.widget.OnDateSetListener {
	}

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context);
		mCallBack = callBack;
		setTitle("设置日期");
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
		mDatePicker = (DatePicker) LayoutInflater.from(context).inflate(R.layout.date_picker_dialog, null);
		setView(mDatePicker);
		mDatePicker.init(year, monthOfYear, dayOfMonth, this);
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Dropping focus lets a value still being typed into a picker field be taken up before
			// it is read.
			mDatePicker.clearFocus();
			// getMonth is zero-based, so March is passed as 2.
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth());
		}
	}

	/**
	 * Re-initialises the picker with the new date and keeps this dialog as its listener.
	 */
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		mDatePicker.init(year, month, day, this);
	}
}
