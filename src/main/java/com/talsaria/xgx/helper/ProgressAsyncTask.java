/*
 * Base AsyncTask that shows a modal ProgressDialog while a subclass's doInBackground runs.
 * onPreExecute builds the dialog once and shows it, and onPostExecute dismisses it, so a subclass
 * that overrides either must call super. The Back key and a dialog cancel both cancel the task.
 * disableCancel only greys out the dialog's negative button.
 */
package com.talsaria.xgx.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Button;

import com.talsaria.core.Constants;

/**
 * 执行耗时操作时显示进度对话框的AsyncTask，子类实现doInBackground方法来完成后台操作。
 * 
 * 例如:
 * 
 * <pre>
 * ProgressAsyncTask&lt;P1, P2, P3&gt; asyncTask = new TestAsyncTask&lt;P1, P2, P3&gt;(
 * 		mActivity, &quot;title&quot;, true);
 * asyncTask.execute();
 * </pre>
 * 
 * @param <Params>
 *            doInBackground(Params...) 的参数类型
 * @param <Progress>
 *            进度信息的类型
 * @param <Result>
 *            doInBackground(Params...) 的返回类型,传入onPostExecute(Result)
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private String mTitle;
	private Context ctx;
	private String mMessage;
	/**
	 * Built on the first onPreExecute and reused after that; it is null until then, so
	 * onPostExecute relies on onPreExecute having run first.
	 */
	protected ProgressDialog mDialog;
	/**
	 * Defaults to true, so only the boolean constructor can leave the negative button enabled.
	 */
	private boolean disableCancel = true;

	private static final String TAG = "ProgressAsyncTask";

	/**
	 * 开启加载程序<br>
	 * 显示内容为Constants.LOADING
	 * 
	 * @param ctx
	 * @param pTitle
	 *            对话框标题
	 */
	public ProgressAsyncTask(Context ctx, String pTitle) {
		mTitle = pTitle;
		this.ctx = ctx;
		this.mMessage = Constants.LOADING;
	}

	/**
	 * 开启加载程序<br>
	 * 
	 * @param ctx
	 * @param title
	 *            对话框标题
	 * @param message
	 *            显示内容
	 */
	public ProgressAsyncTask(Context ctx, String title, String message) {
		mTitle = title;
		this.mMessage = message;
		this.ctx = ctx;
	}

	/**
	 * 开启加载程序<br>
	 * 显示内容为Constants.LOADING
	 * 
	 * @param ctx
	 * @param pTitle
	 *            对话框标题
	 * @param disableCancel
	 *            true/false
	 */
	public ProgressAsyncTask(Context ctx, String pTitle, boolean disableCancel) {
		mTitle = pTitle;
		this.ctx = ctx;
		this.mMessage = Constants.LOADING;
		this.disableCancel = disableCancel;
	}

	@Override
	protected void onPreExecute() {
		if (null == mDialog) {
			mDialog = DialogHelper.getProgress(ctx, mTitle);
			mDialog.setMessage(this.mMessage);
			// Cancelable is turned off, so Back reaches the key listener below rather than closing
			// the dialog through the system's own handling.
			mDialog.setCancelable(false);
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				/**
				 * disableCancel 不控制key
				 */
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Cancelling the task means AsyncTask delivers onCancelled instead of
						// onPostExecute, so the dialog is dismissed here. Returning false lets the
						// key event carry on.
						ProgressAsyncTask.this.cancel(true);
						mDialog.dismiss();
					}
					return false;
				}
			});
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				/**
				 * disableCancel 不控制这个
				 */
				@Override
				public void onCancel(DialogInterface dialog) {
					ProgressAsyncTask.this.cancel(true);

				}
			});
		}

		if (!mDialog.isShowing()) {
			mDialog.show();
			// Runs after show(), because the dialog's buttons can be looked up only once it is
			// shown; getButton returns null when the dialog has no negative button.
			if (disableCancel) {
				// 默认禁用取消键
				Button cancel = mDialog
						.getButton(DialogInterface.BUTTON_NEGATIVE);
				if (null != cancel) {
					cancel.setEnabled(false);
				}
			}
		}

	}

	@Override
	protected void onPostExecute(Result result) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

	}

	/**
	 * 通过publishProgress发布进度信息
	 * 
	 * @param msg
	 */
	public void updateProgressMsg(Progress msg) {
		// Public wrapper for the protected publishProgress, so code holding the task can post
		// values that AsyncTask hands to onProgressUpdate on the UI thread.
		publishProgress(msg);

	}
}
