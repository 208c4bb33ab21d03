/*
 * Tests of the helper classes the activity relies on, each called directly rather than through the
 * page. They cover SignUtils encoding and sign JSON edits, HttpRequest, ApkUpdate package checks
 * and install intents, DialogHelper and CountDownDialog dialogs, and SpinnerWidget selection. They
 * also cover DataStorage, ErrorMessage, constants, EnvConfig and MyWebView's keyboard detection.
 * Most tests start WebActivity first so the helpers have a live context. One StandInServer runs
 * under the class rule for all of them.
 */
package com.talsaria.xgx.browsermobile;

import static com.talsaria.xgx.browsermobile.AppTestSupport.click;
import static com.talsaria.xgx.browsermobile.AppTestSupport.start;
import static com.talsaria.xgx.browsermobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaria.core.Constants;
import com.talsaria.xgx.consts.SxtbWebConst;
import com.talsaria.xgx.entity.LabelValueBean;
import com.talsaria.xgx.helper.ApkUpdate;
import com.talsaria.xgx.helper.DialogHelper;
import com.talsaria.xgx.helper.EnvConfig;
import com.talsaria.xgx.helper.HttpRequest;
import com.talsaria.xgx.sxtbweb.mam.DataStorage;
import com.talsaria.xgx.sxtbweb.mam.ErrorMessage;
import com.talsaria.xgx.util.SignUtils;
import com.talsaria.xgx.widget.CountDownDialog;
import com.talsaria.xgx.widget.MyWebView;
import com.talsaria.xgx.widget.SpinnerWidget;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelperClassesTest {

	/**
	 * Started once before the first test of the class and stopped after the last.
	 */
	@ClassRule
	public static final ExternalResource standIn = AppTestSupport.serverForClass();

	static String message(AlertDialog dialog) {
		// String.valueOf turns a missing message into the text "null" instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void signUtilsEncryptsAndEditsSignUrls() throws Exception {
		String sign = "{\"params\":{\"userid\":\"zhangsan\"},\"result\":{\"result\":\"1\"}}";
		// encode must change the text, and decode must give it back exactly.
		String encoded = SignUtils.encode(sign);
		assertNotEquals(sign, encoded);
		assertEquals(sign, SignUtils.decode(encoded));
		// Text that does not decode comes back unchanged instead of raising an error.
		assertEquals("not ciphertext", SignUtils.decode("not ciphertext"));

		assertEquals(SignUtils.RESULT_CODE_SUCCESS, SignUtils.getResultCode(sign));
		// getUsername reads the userid inside params.
		assertEquals("zhangsan", SignUtils.getUsername(sign));
		assertEquals("3", SignUtils.getBusinessparams(SignUtils.responseSignUrl(sign, SignUtils.RESULT_CODE_TIMEOUT)));
		assertEquals("2", SignUtils.getBusinessparams(SignUtils.addParamToSignUrl(sign, "2")));
		// addParamToSignUrl accepts either a string or a JSONObject. The object comes back from
		// getBusinessparams as JSON text holding the same field.
		String withJson = SignUtils.addParamToSignUrl(sign, new JSONObject().put("policyNo", "P1"));
		assertEquals("P1", new JSONObject(SignUtils.getBusinessparams(withJson)).getString("policyNo"));
		// With no result block, the result code is an empty string, not null.
		assertEquals("", SignUtils.getResultCode("{}"));
	}

	@Test
	public void httpRequestReadsJsonAndReportsAnUnreachableUrl() {
		WebActivity activity = start("SN0001");
		HttpRequest request = new HttpRequest("http://pos-updates.example/pos_update/TB_FSK_POS/check_update.htm");
		// getResponsJSON parses the body, and getResponsString returns it raw, so both show the
		// file name.
		assertEquals("FSK_POS_2.1.apk", request.getResponsJSON().optString("fileName"));
		assertTrue(request.getResponsString().contains("FSK_POS_2.1.apk"));

		// An unreachable address throws nothing. getResponsJSON returns an object whose success is
		// false and whose msg names the address. The default of true in optBoolean makes the check
		// fail if success were missing altogether.
		JSONObject down = new HttpRequest("http://localhost:81/check_update.htm").getResponsJSON();
		assertFalse(down.optBoolean("success", true));
		assertTrue(down.optString("msg").contains("localhost:81"));
		assertTrue(HttpRequest.checkInternet(activity));
	}

	@Test
	public void apkUpdateFindsInstalledAppsAndStartsInstalls() {
		WebActivity activity = start("SN0001");
		// isExistTips returns true and shows nothing when the file is found. It returns false and
		// shows a dialog with the given message when it is not.
		assertTrue(ApkUpdate.isExistTips(activity, "http://web.example/sxtbweb/upload/sxtbweb.apk", "缺少文件", null));
		// Each test gets a fresh Robolectric environment, so no dialog here means the found case
		// stayed silent.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(ApkUpdate.isExistTips(activity, "http://web.example/sxtbweb/upload/none.apk", "缺少文件", null));
		assertEquals("缺少文件", message(ShadowAlertDialog.getLatestAlertDialog()));

		assertFalse(ApkUpdate.isInstallPdfApk(activity));
		// Before any package is installed, looking up a name fragment gives null.
		assertNull(ApkUpdate.getPackageName(activity, "adobe"));
		// Registers both packages with the shadow package manager, so the install checks below see
		// them.
		for (String pkg : new String[] { "com.adobe.reader", "com.A3650.FSK_POS" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		assertTrue(ApkUpdate.isInstallPdfApk(activity));
		assertTrue(ApkUpdate.isInstallPosApk(activity));
		assertTrue(ApkUpdate.isIntalledApk(activity, "com.adobe.reader"));
		// getPackageName matches an installed package by a fragment of its name.
		assertEquals("com.adobe.reader", ApkUpdate.getPackageName(activity, "adobe"));

		// Neither call installs anything. Each starts an activity, and the intents are read back
		// from the shadow in the order they were started.
		ApkUpdate.install(activity, "/sdcard/new.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("/sdcard/new.apk", install.getData().getPath());
		ApkUpdate.unstall(activity, "com.adobe.reader");
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.adobe.reader", uninstall.getDataString());
		// The same 1 and 1.0.0 appear joined in getClientVersion in HousekeepingJobsTest.
		assertEquals(1, ApkUpdate.getVerCode(activity));
		assertEquals("1.0.0", ApkUpdate.getVerName(activity));
	}

	@Test
	public void dialogHelperShowsItsDialogs() {
		WebActivity activity = start("SN0001");
		// firstLogin shows a dialog whose message carries the serial passed in.
		DialogHelper.firstLogin(activity, "SN0001");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设备未开通", shadowOf(dialog).getTitle().toString());
		assertEquals("当前设备SN号:SN0001", message(dialog));

		// With a null message, the progress dialog falls back to Constants.LOADING, which is
		// visible once it is shown.
		ProgressDialog progress = DialogHelper.getProgress(activity, null);
		assertTrue(progress.isIndeterminate());
		progress.show();
		assertEquals(Constants.LOADING, shadowOf(progress).getMessage().toString());

		// An array holds the flags because the lambdas cannot assign a local boolean.
		boolean[] pressed = new boolean[2];
		// A null title falls back to the default title, checked by the next assertion.
		DialogHelper.showTipsWithOnClickCallBack(activity, null, "确认提交？", (d, w) -> pressed[0] = true);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Here the positive listener is null, and the second listener answers the negative button.
		DialogHelper.showTipsWithOnClickCallBack(activity, "标题", "确认删除？", null, (d, w) -> pressed[1] = true);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(pressed[0] && pressed[1]);

		DialogHelper.showToast(activity, null, "消息一");
		assertEquals("消息一", message(ShadowAlertDialog.getLatestAlertDialog()));
		DialogHelper.showToast2(activity, "标题", "消息二");
		assertEquals("消息二", message(ShadowAlertDialog.getLatestAlertDialog()));
		DialogHelper.showToastCanceledOnTouchOutside(activity, null, "消息三");
		assertEquals("消息三", message(ShadowAlertDialog.getLatestAlertDialog()));
		DialogHelper.showToastException(activity, null, "java.lang.Exception: 出错");
		// Exception text sits in a TextView inside a ScrollView rather than in the dialog message.
		ScrollView view = (ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("java.lang.Exception: 出错", ((TextView) view.getChildAt(0)).getText().toString());

		// The image tip is a plain Dialog, so it is found through ShadowDialog instead of
		// ShadowAlertDialog.
		DialogHelper.showTips(activity, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void countDownDialogCountsEachSecondAndClosesAtZero() {
		WebActivity activity = start("SN0001");
		// While an instance is current, create returns that same object even with new texts. Only
		// after it closes does create build a new one.
		CountDownDialog countDown = CountDownDialog.create(activity, 2, "请稍候", "剩余：");
		assertTrue(countDown == CountDownDialog.create(activity, "其他", "其他"));
		countDown.showDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = (TextView) shadowOf(dialog).getView();
		// The text is the prefix, the seconds left, then a unit. It starts at the given 2.
		assertEquals("剩余：2秒", text.getText().toString());
		// The ticks run in real time while waitFor idles the main looper. The whole count takes
		// about two of the ten seconds allowed.
		waitFor(() -> "剩余：1秒".equals(text.getText().toString()));
		waitFor(() -> !dialog.isShowing());
		// At zero the text is updated once more before the dialog closes.
		assertEquals("剩余：0秒", text.getText().toString());
		assertNull(CountDownDialog.getCurrentInstance());
		assertTrue(countDown != CountDownDialog.create(activity, "新的", "新的"));
	}

	@Test
	public void spinnerWidgetSelectsByValueAndReportsAChoice() {
		WebActivity activity = start("SN0001");
		ArrayList<Message> sent = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The message is copied with Message.obtain because the looper recycles the
				// original after handleMessage returns.
				sent.add(Message.obtain(msg));
			}
		};
		SpinnerWidget spinner = new SpinnerWidget(activity, handler, "idType", "dropBack");
		ArrayList<LabelValueBean> items = new ArrayList<LabelValueBean>();
		// The null third entry checks that extractDropListLabels skips null items. It is removed
		// before setDropListItems.
		for (String[] pair : new String[][] { { "01", "身份证" }, { "02", "护照" }, null }) {
			LabelValueBean item = pair == null ? null : new LabelValueBean();
			if (item != null) {
				item.value = pair[0];
				item.label = pair[1];
				item.relateValue = "rel" + pair[0];
			}
			items.add(item);
		}
		assertEquals(Arrays.asList("身份证", "护照"), spinner.extractDropListLabels(items));
		items.remove(2);
		spinner.setDropListItems(items);
		spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
				spinner.extractDropListLabels(items)));
		// Selecting by value finds index 1, so the label, value and relateValue all come from the
		// second item.
		spinner.setItemSelected("02");
		assertEquals("02", spinner.getValue());
		assertEquals("护照", spinner.getLabel());
		assertEquals("rel02", spinner.getRelateValue());
		assertEquals("身份证", spinner.getLabel(0));
		assertTrue(spinner.getSelectedItem() == items.get(1));
		// An out-of-range index gives an empty value instead of throwing.
		assertEquals("", spinner.getValue(-1));

		// The DialogInterface passed is empty. Only the index 0 matters, which picks the first
		// item.
		spinner.onClick(new DialogInterface() {
			public void cancel() {
			}

			public void dismiss() {
			}
		}, 0);
		// The handler is bound to the main looper, so waitFor's idling delivers the message.
		waitFor(() -> !sent.isEmpty());
		assertEquals(8, sent.get(0).what);
		// The bundle carries the chosen value and label, plus the element id and callback name
		// given to the constructor. The spinner's own selection also moves to index 0.
		assertEquals("01", sent.get(0).getData().getString("selectedDropValue"));
		assertEquals("身份证", sent.get(0).getData().getString("selectedDropName"));
		assertEquals("idType", sent.get(0).getData().getString("selectedDropId"));
		assertEquals("dropBack", sent.get(0).getData().getString("callBackJsFun"));
		assertEquals("01", spinner.getValue());
	}

	@Test
	public void dataStorageKeepsEachTypeAndErrorMessageHandsOnItsError() {
		DataStorage storage = DataStorage.create(start("SN0001"));
		// saveOrUpdate accepts String, Long, Boolean, Float and Integer and answers true. A Double
		// is refused with false and not stored, so getAll counts five.
		assertTrue(storage.saveOrUpdate("s", "text"));
		assertTrue(storage.saveOrUpdate("l", 5L));
		assertTrue(storage.saveOrUpdate("b", true));
		assertTrue(storage.saveOrUpdate("f", 1.5f));
		assertTrue(storage.saveOrUpdate("i", 7));
		assertFalse(storage.saveOrUpdate("d", 2.5d));
		assertEquals("text", storage.get("s"));
		assertEquals(Long.valueOf(5), storage.get("l"));
		assertEquals(Boolean.TRUE, storage.get("b"));
		assertEquals(Float.valueOf(1.5f), storage.get("f"));
		assertEquals(Integer.valueOf(7), storage.get("i"));
		assertEquals(5, storage.getAll().size());
		assertTrue(storage.delete("s"));
		assertNull(storage.get("s"));
		assertTrue(storage.deleteAll());
		assertTrue(storage.getAll().isEmpty());

		String[] got = new String[1];
		// run passes the current error to alterFail, and setError replaces the error used by the
		// next run.
		ErrorMessage error = new ErrorMessage("网络错误") {
			public void alterFail(String e) {
				got[0] = e;
			}
		};
		error.run();
		assertEquals("网络错误", got[0]);
		error.setError("超时");
		error.run();
		assertEquals("超时", got[0]);
	}

	@Test
	public void constantsAndEnvironmentAnswers() {
		start("SN0001");
		// getEnumByCode ignores case, so the lower-case code finds the same constant. An unknown
		// code gives null.
		assertEquals(SxtbWebConst.PosError.ERR_INVALID_SIGN, SxtbWebConst.PosError.getEnumByCode("err_invalid_sign"));
		assertEquals("签名不正确", SxtbWebConst.PosError.getEnumByCode("ERR_INVALID_SIGN").getDesc());
		assertNull(SxtbWebConst.PosError.getEnumByCode("NO_SUCH_CODE"));
		// Under this test setup, EnvConfig answers the public production appstore service and a
		// 640 by 480 camera size.
		assertEquals(SxtbWebConst.AppstoreService.PUBLIC_PROD_SERVICE, EnvConfig.getAppstoreService());
		assertEquals(640, EnvConfig.getCameraSize()[0]);
		assertEquals(480, EnvConfig.getCameraSize()[1]);
	}

	@Test
	public void myWebViewHearsTheKeyboardOpenAndClose() {
		WebActivity activity = start("SN0001");
		int[] bottom = { 800 };
		MyWebView web = new MyWebView(activity) {
			// Overridden so the test controls the visible frame's bottom. MyWebView compares that
			// bottom during measuring to sense the keyboard.
			public void getWindowVisibleDisplayFrame(Rect r) {
				r.set(0, 0, 480, bottom[0]);
			}
		};
		ArrayList<Boolean> heard = new ArrayList<Boolean>();
		web.setOnStateListener(heard::add);
		// The width spec alternates between spec and spec + 1, so each call has new arguments.
		// View.measure then does not reuse its cached result, and onMeasure runs every time.
		int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
		web.measure(spec, spec);
		web.measure(spec + 1, spec);
		// The visible bottom drops from 800 to 400, which reads as the keyboard opening (true).
		// Going back to 800 reads as closing (false). The two measures at 800 at the start report
		// nothing, so only changes are heard.
		bottom[0] = 400;
		web.measure(spec, spec);
		web.measure(spec + 1, spec);
		bottom[0] = 800;
		web.measure(spec, spec);
		assertEquals(Arrays.asList(true, false), heard);
	}
}
