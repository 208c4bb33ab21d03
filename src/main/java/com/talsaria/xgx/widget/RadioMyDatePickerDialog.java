/*
 * Dialog combining a DatePicker with a radio group that chooses between the long-term option
 * (cqyxButton) and a specific date (rqxzButton). The picker is enabled only while the date option
 * is selected. Pressing the positive button hands the callback the DateEntity constant for the
 * chosen option, together with the picker's year, zero-based month and day.
 */
package com.talsaria.xgx.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talsaria.xgx.browsermobile.R;
import com.talsaria.xgx.entity.DateEntity;

/**
 * 带[长期有效]选项的日期选择对话框：点[确定]时回报"1"(长期有效)或"0"(所选日期)
 */
public class RadioMyDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		DatePicker.OnDateChangedListener {

	private final DatePicker mDatePicker;
	private final RadioGroup mRadioGroup;
	private final OnDateSetListener mCallBack;

	/**
	 * 日期选定的回调，longtime为"1"时表示长期有效
	 */
	public interface OnDateSetListener {
		void onDateSet(DatePicker view, String longtime, int year, int monthOfYear, int dayOfMonth);
	}

	public RadioMyDatePickerDialog(Context context, OnDateSetListener callBack, String longtime, int year,
			int monthOfYear, int dayOfMonth) {
		super(context);
		mCallBack = callBack;
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
		View view = LayoutInflater.from(context).inflate(R.layout.date_radio_group, null);
		setView(view);
		((TextView) view.findViewById(R.id.date_group_title)).setText("有效期");
		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
		mDatePicker.init(year, monthOfYear, dayOfMonth, this);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.dateRadioGroup);
		// The listener is registered before the initial check, so that check can set the picker's
		// enabled state to match the starting option.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mDatePicker.setEnabled(checkedId == R.id.rqxzButton);
			}
		});
		// Any longtime other than DateEntity.LONGTIME starts on the date option.
		mRadioGroup.check(DateEntity.LONGTIME.equals(longtime) ? R.id.cqyxButton : R.id.rqxzButton);
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			mDatePicker.clearFocus();
			// The picker's date is reported even when the long-term option is chosen.
			String longtime = mRadioGroup.getCheckedRadioButtonId() == R.id.cqyxButton ? DateEntity.LONGTIME
					: DateEntity.SHORTTIME;
			mCallBack.onDateSet(mDatePicker, longtime, mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth());
		}
	}

	public void onDateChanged(DatePicker view, int year, int month, int day) {
		mDatePicker.init(year, month, day, this);
	}
}
