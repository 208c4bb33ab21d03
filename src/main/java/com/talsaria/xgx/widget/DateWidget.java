/*
 * Date input field that opens a date-picker dialog and passes the picked date to a listener.
 * showDialog chooses a start date and shows the dialog. It then finds the dialog's DatePicker in
 * the window's view tree, initialises it, sets its range through reflection and adjusts its
 * spinner columns. The view paths it walks differ when Build.VERSION.RELEASE starts with 2.
 * setDate writes a yyyy-MM-dd value and keeps it as the next dialog's default. getDatePicker needs
 * showDialog to have run first.
 */
package com.talsaria.xgx.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talsaria.xgx.util.DateUtils;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DateWidget extends EditText implements View.OnTouchListener,
		MyDatePickerDialog.OnDateSetListener, android.content.DialogInterface.OnClickListener {

	public CustomerDatePickerDialog mDialog;
	private OnDateSetListener mListener;
	private Date mDefaultDate;
	public boolean isShowCal = true;
	public boolean isShowYear = true;
	private DialogInterface.OnClickListener mClearListener;
	/**
	 * True when the release string starts with 2; it decides both how the default date is copied
	 * and which view paths lead to the spinners.
	 */
	public boolean isVersionTwo = Build.VERSION.RELEASE.startsWith("2");
	private DatePicker.OnDateChangedListener changedListener;

	public DateWidget(Context context, AttributeSet set) {
		super(context, set);
	}

	public DateWidget(Context context) {
		super(context);
	}
	
	public DateWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		setOnTouchListener(this);
	}

	/**
	 * 传入默认日期
	 */
	public void setDefalutDate(Date date) {
		mDefaultDate = date;
	}

	/**
	 * Returns true, so wherever it is set as a touch listener it consumes every touch.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	public void showDialog(String startDate, String showYear) {
		// TYPE_NULL keeps the soft keyboard from opening for this field.
		setInputType(InputType.TYPE_NULL);
		Calendar cal = Calendar.getInstance();
		// 这边是显示Dialog的时候设置默认日期
		// 是先以本身有的日期，如果没有，去拿上次赋的值，还没有，就以当前日期
		if (DateUtils.isValidDate(startDate, null)) {
			try {
				cal.setTimeInMillis(DateUtils.parseDate(startDate, "yyyy-MM-dd").getTime());
			} catch (ParseException e) {
			}
		} else if (mDefaultDate != null) {
			// Date.getYear counts from 1900 and getMonth is zero-based like Calendar.MONTH, so the
			// fields copy across; the time of day stays at the current time.
			if (isVersionTwo)
				cal.setTime(mDefaultDate);
			else
				cal.set(mDefaultDate.getYear() + 1900, mDefaultDate.getMonth(),
						mDefaultDate.getDate());
		}
		// The widget is the dialog's date-set listener, so confirming calls onDateSet. The neutral
		// 清空 button then gets whatever setOnDateClearListener stored, possibly null.
		mDialog = new CustomerDatePickerDialog(getContext(), this,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));

		// 这里对Dialog设置监听事件
		mDialog.setButton3("清空", mClearListener);
		mDialog.show();
		// Searched only after show, once the dialog's decor view exists.
		DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow()
				.getDecorView());
		// 对日期做初始化
		dp.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), changedListener);
		if (!isVersionTwo) {
			try {
				Method m = dp.getClass()
						.getMethod("setMaxDate", long.class);
				Method m2 = dp
						.getClass()
						.getMethod("setMinDate", long.class);
				// setMaxDate and setMinDate are reached by reflection; any failure is printed and
				// the dialog still shows.
				m.invoke(dp, DateUtils.format("2999-12-31",
								"yyyy-MM-dd"));
				m2.invoke(dp, DateUtils.format("1900-01-01",
								"yyyy-MM-dd"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null or empty keeps the previous isShowYear, which persists between calls; 1 shows the
		// first spinner column and any other text hides it.
		if (showYear != null && showYear.length() > 0) {
			isShowYear = showYear.equals("1") ? true : false;
		}

		// 日期格式判断，是长或短日期
		if (!isShowYear) {
			if (dp != null) {
				mDialog.setTitle((cal.get(Calendar.MONTH) + 1) + "月"
						+ cal.get(Calendar.DATE) + "日");
				if (isVersionTwo)
					((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(
							View.GONE);
				else
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
							.getChildAt(0).setVisibility(View.GONE);
			}
		} else {
			if (dp != null) {
				if (isVersionTwo)
					((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(
							View.VISIBLE);
				else {
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
							.getChildAt(0).setVisibility(
							View.VISIBLE);
				}
			}
		}
		// Runs after both branches, so the title always ends as this text.
		mDialog.setTitle("设置日期");
		changeDatePicker(dp);
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The field's text changes only through setDate or setText, not here.
		setInputType(InputType.TYPE_NULL);
		mDialog.setTitle("设置日期");
		if (mListener != null) {
			mListener.onDateSet(view, year, monthOfYear, dayOfMonth);
		}
	}

	// 设置日期
	public void setDate(int year, int month, int day) {
		Calendar selectedCal = Calendar.getInstance();
		// Month is zero-based; hour and minute keep the current time of day.
		selectedCal.set(year, month, day);
		mDefaultDate = selectedCal.getTime();
		setText(DateUtils.format(selectedCal.getTime(), "yyyy-MM-dd"));
	}

	public void setOnDateSetListener(OnDateSetListener l) {
		mListener = l;
	}

	// 设置清除监听器
	public void setOnDateClearListener(
			DialogInterface.OnClickListener clearListener) {
		mClearListener = clearListener;
	}

	public String getValue() {

		return getText().toString().trim();

	}

	// 设置日期改变监听器
	public void setOnDateChangeListener(
			DatePicker.OnDateChangedListener changListener) {
		this.changedListener = changListener;
	}

	/**
	 * 查找组件
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			// Depth-first search that returns the first DatePicker met in child order, or null if
			// there is none.
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	public DatePicker getDatePicker() {
		DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow()
				.getDecorView());
		return dp;
	}

	public class CustomerDatePickerDialog extends MyDatePickerDialog {

		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			// Inside this inner class, this is the dialog, so it is its own positive-button
			// listener.
			if (!isVersionTwo)
				setButton("确定", this);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			
			// Resets the title after every spinner change.
			mDialog.setTitle("设置日期");
		}
	}

	public void onClick(DialogInterface dialog, int which) {

	}

	public boolean isShowing() {
		// False before the first showDialog, when no dialog exists.
		return mDialog == null ? false : mDialog.isShowing();
	}
	/***
	 * 根据version重置年月日选择控件，清除默认的编辑文本
	 * @param dp
	 */
	public void changeDatePicker(final DatePicker dp){
		LinearLayout numberPickerParent;
		//判断系统版本
		if (isVersionTwo){
			numberPickerParent = (LinearLayout)dp.getChildAt(0);
		}else{
			// On releases other than 2 the spinner row sits one level deeper.
			numberPickerParent = (LinearLayout)((LinearLayout)dp.getChildAt(0)).getChildAt(0);
		}
		
		int count = numberPickerParent.getChildCount();
		// The casts require each child of the row to be a LinearLayout whose child at index 1 is
		// an EditText.
		for(int index=count;index>0;index--){
			//获取每个NumberPicker
			LinearLayout numberPicker = (LinearLayout)numberPickerParent.getChildAt(index-1);
			//获取每个NumberPicker中的EditText
			EditText editText = (EditText)numberPicker.getChildAt(1);
			editText.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((EditText)v).setText("");
					// Returning false lets the EditText still handle the touch after its text is
					// cleared.
					return false;
				}
			});
		}
		
	}
	
	

}
