/*
 * Shows a non-cancelable download dialog with a progress bar, a percent label and a
 * downloaded/total megabyte label. A download routine calls refresh with flag 0 to set the total
 * size, then with flag 1 for each new byte count. refresh formats the label strings and posts a
 * message whose what equals the flag, so the handler updates the views on its own thread. A
 * message with what 2 closes the dialog and shows a completion alert, and -1 shows the "error"
 * string from the message data as a toast. The optional cancel button sets a flag that the
 * download loop can poll through isDownloadCancel.
 */
package com.talsaria.xgx.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaria.xgx.browsermobile.R;
import com.talsaria.xgx.util.StringUtils;

import java.text.DecimalFormat;

public class DownloadProgress extends Dialog {
	public static int K = 1024;
	private static final int MB = 1024 * 1024;
	private String msg;
	public DecimalFormat dFormat;
	public ProgressBar pb;
	public TextView left;
	public TextView right;
	public Button cancel;
	private int fileTotalSize;
	private int downLoadFileSize;
	private String totalMBSize;
	private String downloadPercent;
	private String downLoadedMB;
	/** 当前对话框的上下文 */
	private Context ctx;
	/** 是否取消下载 */
	private boolean isDownloadCancel = false;
	/** 是否显示取消按钮 */
	private boolean isShowCancelButton = false;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the dialog, so every
	 * view update below runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Case 0 falls through into case 1, so setting the maximum also redraws the
				// progress and both labels.
				case 0:
					pb.setMax(fileTotalSize);
				case 1:
					pb.setProgress(downLoadFileSize);
					if (downloadPercent == null || downloadPercent == ""
							|| downloadPercent == "null"
							|| downloadPercent == "NULL"
							|| downloadPercent == "Null") {
						left.setText("0.0%");
					} else {
						left.setText(downloadPercent + "%");
					}
					if (downLoadedMB == null || downLoadedMB == ""
							|| downloadPercent == "null") {
						downLoadedMB = "0.0M";
					}
					right.setText(downLoadedMB + "/" + totalMBSize);
					break;
				case 2:
					DownloadProgress.this.dismiss();
					new AlertDialog.Builder(ctx).setTitle("提示信息")
							.setMessage("下载完成！")
							.setNegativeButton("确定", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
					break;
				case -1:
					String error = msg.getData().getString("error");
					DialogHelper.showToast(ctx, null, error);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	public DownloadProgress(Context context) {
		this(context, "");
	}

	public DownloadProgress(Context context, String msg) {
		this(context, "正在下载", msg);
	}

	public DownloadProgress(Context context, String title, String msg) {
		super(context);
		ctx = context;
		this.setCancelable(false);
		this.setTitle(title);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.download_progress);
		// "#0.0" keeps one decimal, e.g. 1572864 bytes divided by MB gives "1.5", shown as "1.5M".
		dFormat = (DecimalFormat) DecimalFormat.getInstance();
		dFormat.applyPattern("#0.0");
		TextView msgView = ((TextView) findViewById(R.id.progress_dialog_msg));
		if (!StringUtils.isEmpty(msg)) {
			msgView.setText(msg);
		}
		pb = (ProgressBar) findViewById(R.id.down_pb);
		left = ((TextView) findViewById(R.id.leftText));
		right = ((TextView) findViewById(R.id.rightText));
		// The flag is read only here, so setShowCancelButton must be called before the dialog is
		// first shown.
		if (isShowCancelButton) {
			cancel = ((Button) findViewById(R.id.cancelButton));
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(new CancelButtonClickLstener());
		}

	}

	/**
	 * @param size
	 * @param flag
	 *            0表示为文件总大小 //1表示为已下载文件大小
	 */
	public void refresh(int size, int flag) {
		// dFormat exists only after onCreate, so the dialog must be shown before refresh is called
		// with flag 0 or 1.
		if (flag == 1) {
			downLoadFileSize = size;
			// fileTotalSize starts at 0, so a flag 0 call must come first; e.g. total 2097152 and
			// size 524288 give "25.0" and "0.5M".
			downloadPercent = dFormat.format(size * 100.0 / fileTotalSize);
			downLoadedMB = dFormat.format((1.0 * size) / (1.0 * MB)) + "M";
		} else if (flag == 0) {
			this.fileTotalSize = size;
			totalMBSize = dFormat.format(fileTotalSize * 1.0 / (1.0 * MB))
					+ "M";
		}
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 下载完成时，将进度条的显示结果置为下载文件的总大小
	 */
	public void setFinish() {
		// This sets the bar directly rather than through the handler, so call it on the dialog's
		// UI thread.
		pb.setProgress(fileTotalSize);
	}

	/**
	 * 取消下载的按钮监听器
	 */
	private class CancelButtonClickLstener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Only raises the flag; the download itself stops only when its loop checks
			// isDownloadCancel.
			isDownloadCancel = true;
			setFinish();
			DownloadProgress.this.dismiss();
		}

	}

	public boolean isDownloadCancel() {
		return isDownloadCancel;
	}

	public void setShowCancelButton(boolean isShowCancelButton) {
		this.isShowCancelButton = isShowCancelButton;
	}

}
