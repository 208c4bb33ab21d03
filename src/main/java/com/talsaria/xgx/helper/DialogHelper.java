/*
 * Builds and shows the app's standard AlertDialog and ProgressDialog variants. Each show method
 * swaps an empty title (StringUtils.isEmpty) for a default and calls show itself, so callers get
 * no dialog back. Only getProgress returns its dialog unshown, leaving show and dismiss to the
 * caller. The variants differ in their buttons, in whether touching outside cancels, and in
 * whether the message is plain text or a scrollable TextView.
 */
package com.talsaria.xgx.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaria.core.Constants;
import com.talsaria.core.util.IsUtil;
import com.talsaria.xgx.util.StringUtils;

public class DialogHelper {
	/** 激活提示 */
	public static void firstLogin(Context ctx, String sn) {
		StringBuffer sb = new StringBuffer();
		sb.append("当前设备SN号:");
		sb.append(sn);
		// Delegates to showToast, so the SN dialog can also be closed by touching outside it.
		DialogHelper.showToast(ctx, "设备未开通", sb.toString());
	}

	/**
	 * 获取进度条
	 * 
	 * @param ctx
	 * @param title
	 *            可以为空
	 */
	public static ProgressDialog getProgress(Context ctx, String title) {
		ProgressDialog mProgressDialog = new ProgressDialog(ctx);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// must
		// setcontentview
		// before
		// !!!!!!
		mProgressDialog.setIndeterminate(true);// 转动特性
		mProgressDialog.setMessage(Constants.LOADING);
		// The title is set only when IsUtil.isNullOrEmpty rejects it; otherwise the dialog keeps
		// no title.
		if (!IsUtil.isNullOrEmpty(title)) {
			mProgressDialog.setTitle(title);
		}

		return mProgressDialog;
	}

	/**
	 * 注册提示, 登录提示 ,支付提示,分享提示 一致
	 * 
	 * @param ctx
	 * @param res
	 */
	public static void showTips(Context ctx, Bitmap res) {
		final AlertDialog tips_dialog = new AlertDialog.Builder(ctx).create();

		Window w = tips_dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// Offsets are written to the window's attribute object before show, relative to the window
		// gravity.
		lp.x = 440;
		lp.y = -120;

		tips_dialog.show();
		tips_dialog.setCancelable(true);
		tips_dialog.setCanceledOnTouchOutside(true);
		ImageView tips = new ImageView(ctx);
		tips.setImageBitmap(res);
		// Called after show so the bare image replaces the default alert layout, sized to the
		// bitmap.
		tips_dialog.setContentView(tips, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示带有点击提示
	 * 
	 * @param ctx
	 * @param msg
	 * @param onOK
	 */
	public static void showTipsWithOnClickCallBack(Context ctx, String title, String msg,
			DialogInterface.OnClickListener onOK) {
		// The cancel button has a null listener, so clicking it only closes the dialog.
		if (StringUtils.isEmpty(title))
			title = "提示";
		new AlertDialog.Builder(ctx).setTitle(title)
				.setMessage(msg).setPositiveButton("确定", onOK).setNegativeButton("取消", null).show();
	}

	/**
	 * 显示带有点击提示
	 * 
	 * @param ctx
	 * @param msg
	 * @param onOK
	 * @param onNO
	 */
	public static void showTipsWithOnClickCallBack(Context ctx, String title, String msg,
			DialogInterface.OnClickListener onOK, DialogInterface.OnClickListener onNO) {
		if (StringUtils.isEmpty(title))
			title = "提示";
		new AlertDialog.Builder(ctx).setTitle(title)
				.setMessage(msg).setPositiveButton("确定", onOK).setNegativeButton("取消", onNO).show();
	}

	/**
	 * 显示带有小图标de提示
	 * 
	 * @param ctx
	 * @param msg
	 */
	public static void showToast(Context ctx, String title, String msg) {
		if (StringUtils.isEmpty(title))
			title = "提示";
		Dialog dialog = new AlertDialog.Builder(ctx).setTitle(title)
				.setIcon(android.R.drawable.ic_menu_info_details).setMessage(msg)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		// Cancelling on an outside touch is what separates this from showToast2.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 不带的确定事件 显示带有小图标de提示
	public static void showToast2(Context ctx, String title, String msg) {
		if (StringUtils.isEmpty(title))
			title = "提示";
		Dialog dialog = new AlertDialog.Builder(ctx).setTitle(title)
				.setIcon(android.R.drawable.ic_menu_info_details).setMessage(msg)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		// Same as showToast but without setCanceledOnTouchOutside, so outside touches keep the
		// dialog's default behaviour.
		dialog.show();
	}

	/**
	 * 显示带有小图标de提示 (专门处理异常日志)
	 * 
	 * @param ctx
	 * @param msg
	 */
	public static void showToastException(Context ctx, String title, String msg) {
		if (StringUtils.isEmpty(title))
			title = "提示";
		// The message goes in a TextView inside a ScrollView so long exception text can be
		// scrolled; text size is 25.
		ScrollView v = new ScrollView(ctx);
		TextView tv = new TextView(ctx);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setTextSize(25);
		tv.setText(msg);

		v.addView(tv);

		android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(title);
		dialog.setIcon(android.R.drawable.ic_menu_info_details);
		dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setView(v);
		dialog.create();
		// Builder.show() creates the dialog and shows it.
		dialog.show();
	}

	// 显示带有小图标de提示 并且点击外部可取消
	public static void showToastCanceledOnTouchOutside(Context ctx, String title, String msg) {
		if (StringUtils.isEmpty(title))
			title = "提示";
		Dialog dialog = new AlertDialog.Builder(ctx).setTitle(title)
				.setIcon(android.R.drawable.ic_menu_info_details).setMessage(msg)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		// Same steps as showToast.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
