/*
 * Collects a feedback text, optionally with a screenshot, and posts both, together with the
 * details held in a Feedback, to a server as a multipart request. The dialog shows a thumbnail
 * that opens the full image in ShowImageDialog, checks the text and the Feedback, then hands off
 * to sendSuggestToServer and closes at once. That method runs post on a background task. post
 * strips the raw reply with processHttpResEntity, and the task reads its "status" field to choose
 * a success or a failure toast.
 */
package com.talsaria.xgx.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talsaria.core.exception.Logger;
import com.talsaria.xgx.browsermobile.R;
import com.talsaria.xgx.entity.Feedback;
import com.talsaria.xgx.helper.DialogHelper;
import com.talsaria.xgx.helper.ProgressAsyncTask;
import com.talsaria.xgx.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class SendSuggestDialog extends Dialog {
	
	
	
	private Button cancelBtn;
	private Button sendBtn;
	private EditText suggest;
	private LinearLayout screen_lay;
	private ImageButton screenShoot;
	private ImageButton screenShoot_magnifier;
	
	private Context context;
	/**
	 * Full screenshot, used both for the upload and for the enlarged view; smallBM is only its
	 * on-screen thumbnail.
	 */
	private Bitmap bm;
	private Feedback feedback;
	private Bitmap smallBM;

	private String url;

	/**
	 * The first three constructors leave bm and feedback null, so the screenshot area is hidden
	 * and Send always shows the failure toast.
	 */
	public SendSuggestDialog(Context context) {
		super(context);
		this.context = context;
	}

	public SendSuggestDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public SendSuggestDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Only constructor that supplies the screenshot and the Feedback that sending needs.
	 */
	public SendSuggestDialog(Context context, int theme, Bitmap bm, Feedback feedback) {
		super(context, theme);
		this.context = context;
		this.bm = bm;
		this.feedback = feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_send_suggest);
		setTitle("反馈建议");
		
		screen_lay = findViewById(R.id.screen_lay);
		screenShoot = findViewById(R.id.screen_shoot);
		screenShoot_magnifier = findViewById(R.id.screen_shoot_magnifier);
		
		// Without a screenshot the whole preview row is hidden, so neither image button gets a
		// listener.
		if (bm == null) {
			screen_lay.setVisibility(View.GONE);
		} else {
			smallBM = generateThumbnail(bm);
			screenShoot.setImageBitmap(smallBM);
			// Both the thumbnail and the magnifier icon open the full-size bitmap, not the
			// thumbnail.
			screenShoot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowImageDialog ssd = new ShowImageDialog(context, R.style.PauseDialogNoTitle, bm);
					ssd.show();
				}
			});
			
			screenShoot_magnifier.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowImageDialog ssd = new ShowImageDialog(context, R.style.PauseDialogNoTitle, bm);
					ssd.show();
				}
			});
		}
		suggest = findViewById(R.id.suggest_content);
		cancelBtn = findViewById(R.id.cancel_send_suggest);
		sendBtn = findViewById(R.id.confirm_send_suggest);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SendSuggestDialog.this.dismiss();
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty.
				String sugest = suggest.getText().toString().trim();
				if (StringUtils.isEmpty(sugest)) {
					DialogHelper.showToast(context, null, "请输入反馈意见");
				} else if (feedback == null) {
					// 没有反馈地址等信息(页面给的信息不全，或用了不带feedback的构造方法)时无法发送
					DialogHelper.showToast(context, null, "反馈建议提交失败，请稍后重试");
				} else {
					// The dialog closes right after the upload starts; the result toast appears
					// later from the task, using the same context.
					feedback.setProposal(sugest);
					sendSuggestToServer(context, feedback, bm);
					SendSuggestDialog.this.dismiss();
				}
			}
		});
	}

	public Bitmap generateThumbnail(Bitmap bm) {
		// ThumbnailUtils scales and center-crops to exactly 128 by 80 pixels, so images with
		// another aspect ratio lose their edges.
		return ThumbnailUtils.extractThumbnail(bm, 128, 80);
	}

	public static byte[] bitmapToBytes(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();

	}

	public static String post(Feedback feedback, Bitmap bm) throws Exception {
		
		HttpClient httpclient = new DefaultHttpClient();
		// Sets UTF-8 as the default charset for HTTP content; the text parts below also name UTF-8
		// explicitly.
		httpclient.getParams().setParameter(
				CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);

		try {
			HttpPost httppost = new HttpPost(feedback.getUrl());
			// The session id from feedback is sent as the WXTL_JSESSIONID cookie.
			httppost.addHeader("Cookie", "WXTL_JSESSIONID="+ feedback.getCookie());
			// 没有截图时图片部分为空
			byte[] arr = bm == null ? new byte[0] : bitmapToBytes(bm);
			ByteArrayInputStream input = new ByteArrayInputStream(arr);
			InputStreamBody body = new InputStreamBody(input, "image/" + "png", "feedback" + "." + "png");
			
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("agentName", new StringBody(feedback.getAgentName(), Charset.forName("UTF-8")));
			reqEntity.addPart("staffNumbers", new StringBody(feedback.getStaffNumbers(), Charset.forName("UTF-8")));
			reqEntity.addPart("orgCode", new StringBody(feedback.getOrgCode(), Charset.forName("UTF-8")));
			reqEntity.addPart("orgName", new StringBody(feedback.getOrgName(), Charset.forName("UTF-8")));
			reqEntity.addPart("padCode", new StringBody(feedback.getPadCode(), Charset.forName("UTF-8")));
			reqEntity.addPart("proposal", new StringBody(feedback.getProposal(), Charset.forName("UTF-8")));
			reqEntity.addPart("unitCode", new StringBody(feedback.getUnitCode(), Charset.forName("UTF-8")));
			reqEntity.addPart("unitName", new StringBody(feedback.getUnitName(), Charset.forName("UTF-8")));
			reqEntity.addPart("picType", new StringBody("png"));
			reqEntity.addPart("stream", body);

			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			// Reads the whole reply into memory; for the later JSON parse to work, the body must
			// be JSON wrapped in one leading and one trailing character, with its quotes escaped
			// by backslashes.
			byte[] b = EntityUtils.toByteArray(resEntity);

			return processHttpResEntity(b);
		} finally {
			try {
				// Shutting down the connection manager releases the client's connections whether
				// the request succeeded or threw; a failure here is only printed, so it never
				// replaces the result or the original exception.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}

	}
	
	public static void sendSuggestToServer(final Context ctx, Feedback feedback, Bitmap bitmap) {
		
		ProgressAsyncTask<Object, Object, String> task = new ProgressAsyncTask<Object, Object, String>(ctx,"正在发送反馈建议......") {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Object... params) {

				String result = null;
				try {
					// This parameter order matches execute(feedback, bitmap) below.
					String res = SendSuggestDialog.post((Feedback)params[0], (Bitmap)params[1]);
					JSONObject jsonObj = new JSONObject(res);
					// The cast needs a JSON string value; a numeric status, a network error or
					// unparsable JSON all end in the catch and leave result null.
					result = (String)jsonObj.get("status");
				} catch (Exception ex) {
					Logger.printStackTrace("feedback", ex);
				}
				
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only the exact string "1" counts as success; null or any other value shows the
				// failure toast.
				if (result != null && "1".equals(result)) {
					DialogHelper.showToast(ctx, null, "反馈建议提交成功");
				} else {
					DialogHelper.showToast(ctx, null, "反馈建议提交失败，请稍后重试");
				}
			}
		};
		task.execute(feedback, bitmap);
	}
	
	/** 去掉响应首尾字符及其中的反斜杠 */
	private static String processHttpResEntity(byte[] b) {
		// Copies bytes 1 to length-2, skipping the first and last bytes and every backslash, e.g.
		// the quoted reply "{\"status\":\"1\"}" becomes {"status":"1"}; replies shorter than two
		// bytes give "".
		byte[] tmp = new byte[b.length + 1];
		int j = 0;
		for (int i = 1; i < b.length - 1; i++) {
			if (b[i] != '\\') {
				tmp[j] = b[i];
				j++;
			}
		}
		// Decodes only the j copied bytes, using the platform default charset.
		return new String(tmp, 0, j);
	}
}
