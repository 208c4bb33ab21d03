/*
 * Shows a dialog whose text counts down once per second and closes itself at zero. showDialog
 * builds the dialog and starts a Timer. Each tick on the timer thread decrements the shared
 * counter and posts to a Handler, which redraws the text on its own thread. The static create
 * methods hand out one shared instance until closeDialog clears it.
 */
package com.talsaria.xgx.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownDialog {
	private int initSeconds = 30;
	private int countDownSeconds;
	private TextView countDownTextView;
	private String updateMessage;
	private Activity context;
	private String title;
	private String message;
	private Timer timer;
	private AlertDialog countDialog;
	private static CountDownDialog dialog;

	public CountDownDialog(Activity context) {
		this(context, "倒计时对话框", "倒计时：");
	}

	public CountDownDialog(Activity context, String title, String message) {
		this.context = context;
		this.title = title;
		this.message = message;
	}
	
	public CountDownDialog(Activity context, int initSeconds, String title, String message){
		this(context, title, message);
		this.initSeconds = initSeconds;
	}

	public static CountDownDialog create(Activity context, String title, String message) {
		// An existing instance is returned as is, ignoring the new title, message and seconds.
		if (dialog == null) {
			dialog = new CountDownDialog(context, title, message);
		}
		return dialog;
	}
	
	public static CountDownDialog create(Activity context, int initSeconds , String title, String message) {
		if (dialog == null) {
			dialog = new CountDownDialog(context, initSeconds , title, message);
		}
		return dialog;
	}

	public void showDialog() {
		countDownSeconds = initSeconds;
		countDownTextView = new TextView(context);
		countDownTextView.setTextSize(20);
		countDialog = new AlertDialog.Builder(context).setTitle(title)
				.setView(countDownTextView).setPositiveButton("确定", null).show();
		countDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(
				View.INVISIBLE);// 隐藏[确定]按钮
		updateDisplay();

		startTimer();
	}

	private void startTimer() {
		timer = new Timer();
		TimerTask updateTimerValuesTask = new TimerTask() {

			@Override
			public void run() {
				updateTimerValues();
			}
		};

		// The first tick comes after one second, then one per second. With initSeconds 3 the text
		// reads 3, 2, 1, 0, and the dialog closes on the third tick.
		timer.schedule(updateTimerValuesTask, 1000, 1000);
	}

	protected void updateDisplay() {
		updateMessage = message + countDownSeconds + "秒";
		countDownTextView.setText(updateMessage);
		if (countDownSeconds == 0) {
			closeDialog();
		}
	}

	protected void updateTimerValues() {
		// Stops at 0 so a late tick cannot go negative.
		if (countDownSeconds > 0) {
			--countDownSeconds;
		}
		updateDisplayHandler.sendEmptyMessage(0);
	}

	/**
	 * Built with the no-argument Handler, so updateDisplay runs on the looper of the thread that
	 * created this object.
	 */
	private Handler updateDisplayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			updateDisplay();
		}

	};
	
	private void cancelTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void closeDialog() {
		cancelTimer();
		countDialog.dismiss();
		dialog = null;
	}

	public static CountDownDialog getCurrentInstance() {
		return dialog;
	}
	
	/**
	 * Takes effect at the next showDialog, which copies it into countDownSeconds.
	 */
	public void setInitSeconds(int initSeconds){
		this.initSeconds = initSeconds;
	}
}
