/*
 * Checks the network bridge methods of the "cpic" JSObject and of WebActivity against the HTTP
 * server that AppTestSupport runs for the whole class. The methods cover login, SSO-gated queries,
 * channel lookup, resource checks, PDF download, picture and database uploads, feedback and the
 * POS apk path. Each test starts a WebActivity for device serial SN0001 and calls a bridge method
 * with a JavaScript callback name. It then waits for the web view to load a
 * "javascript:<callback>(" URL and parses that URL's first argument. Tests change server behaviour
 * by writing into server.settings, and the download and feedback tests pass the session token from
 * a fresh login.
 */
package com.talsaria.xgx.browsermobile;

import static com.talsaria.xgx.browsermobile.AppTestSupport.click;
import static com.talsaria.xgx.browsermobile.AppTestSupport.cpic;
import static com.talsaria.xgx.browsermobile.AppTestSupport.exits;
import static com.talsaria.xgx.browsermobile.AppTestSupport.firstArg;
import static com.talsaria.xgx.browsermobile.AppTestSupport.lastUrl;
import static com.talsaria.xgx.browsermobile.AppTestSupport.server;
import static com.talsaria.xgx.browsermobile.AppTestSupport.start;
import static com.talsaria.xgx.browsermobile.AppTestSupport.waitFor;
import static com.talsaria.xgx.browsermobile.AppTestSupport.waitForUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.talsaria.xgx.helper.ApkUpdate;
import com.talsaria.xgx.entity.Feedback;
import com.talsaria.xgx.widget.SendSuggestDialog;

import com.talsaria.xgx.helper.EnvConfig;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

	/**
	 * A class rule, so JUnit runs the resource's before and after hooks once around all tests of
	 * this class rather than around each test.
	 */
	@ClassRule
	public static final ExternalResource standIn = AppTestSupport.serverForClass();

	/**
	 * Runs after every test because several tests overwrite server.settings properties, such as
	 * the salts below, that later tests must not see.
	 */
	@After
	public void restoreSettings() {
		AppTestSupport.restoreSettings();
	}

	/**
	 * Builds a JSON-RPC 2.0 envelope by plain concatenation: params is inserted raw and must
	 * already be valid JSON, and method is not escaped. For example rpc("m", "{}") gives
	 * {"id":1,"method":"m","jsonrpc":"2.0","params":{}}.
	 */
	static String rpc(String method, String params) {
		return "{\"id\":1,\"method\":\"" + method + "\",\"jsonrpc\":\"2.0\",\"params\":" + params + "}";
	}

	/**
	 * Sends the login call with the device serial fixed to SN0001, waits for the callback's URL
	 * and returns its first argument, which is the server's JSON answer. User and password are
	 * pasted into the JSON unescaped, so a single quote as in o'brien is fine but a double quote
	 * would break the request body.
	 */
	static String login(WebActivity activity, String user, String password, String cb) throws Exception {
		JSObject cpic = cpic(activity);
		cpic.androidAjaxForLogin("/login", rpc("com.apperian.easesdk.login",
				"{\"user\":\"" + user + "\",\"password\":\"" + password + "\",\"devicesn\":\"SN0001\"}"), "", cb);
		return firstArg(waitForUrl(activity, "javascript:" + cb + "("));
	}

	@Test
	public void loginChecksUserAndRefusesWrongPassword() throws Exception {
		WebActivity activity = start("SN0001");
		// A successful login answers status "1" with a non-empty sessionToken, while the same user
		// with a wrong password gets status "0".
		JSONObject ok = new JSONObject(login(activity, "zhangsan", "pass1234", "loginBack")).getJSONObject("result");
		assertEquals("1", ok.getString("status"));
		assertTrue(ok.getString("sessionToken").length() > 0);
		JSONObject refused = new JSONObject(login(activity, "zhangsan", "wrong", "loginBack2")).getJSONObject("result");
		assertEquals("0", refused.getString("status"));
	}

	@Test
	public void ssoRequestsAreAnsweredOnlyAfterSetSSOParam() throws Exception {
		WebActivity activity = start("SN0001");
		JSObject cpic = cpic(activity);
		String answer = login(activity, "o'brien", "pass4321", "loginBack");

		// Before setSSOParam has been called, the query is still answered, but the callback's
		// first argument is empty.
		cpic.androidAjax("/queryPersonalOtherInfoByUserName", "{}", "", "back");
		assertEquals("", firstArg(waitForUrl(activity, "javascript:back(")));

		// setSSOParam receives the whole login answer plus the user JSON, and after it the same
		// query returns employee number E1003.
		cpic.setSSOParam(answer, "{\"userName\":\"o'brien\",\"snCode\":\"SN0001\"}");
		cpic.androidAjax("/queryPersonalOtherInfoByUserName", "{}", "", "back2");
		assertEquals("E1003", new JSONObject(firstArg(waitForUrl(activity, "javascript:back2("))).getString("empNo"));
		// a name with a quote reaches the page's callback whole
		cpic.getEmpNoPad("{}", "", "emp");
		assertEquals("o'brien", new JSONObject(firstArg(waitForUrl(activity, "javascript:emp("))).getString("userName"));
	}

	@Test
	public void channelSetsTheIpForAKnownDeviceAndClosesTheAppOtherwise() throws Exception {
		WebActivity activity = start("SN0001");
		JSObject cpic = cpic(activity);
		// IP is cleared first, so the assertions below prove that getChannelPad set it and that no
		// earlier test left it set.
		EnvConfig.IP = null;
		cpic.getChannelPad("/channel", rpc("com.apperian.easesdk.get_channel", "{\"devicesn\":\"SN0002\"}"), "", "channelBack");
		assertEquals("web.example", new JSONObject(firstArg(waitForUrl(activity, "javascript:channelBack(")))
				.getJSONObject("result").getString("url"));
		assertEquals("web.example", EnvConfig.IP);
		assertEquals("http://web.example/sxtbweb/service", EnvConfig.APP_CONTEXT_PATH);

		// An unknown serial takes the closing path: exits must report true while waitFor runs with
		// a condition that never holds, and then the toast text and isFinishing are checked.
		cpic.getChannelPad("/channel", rpc("com.apperian.easesdk.get_channel", "{\"devicesn\":\"SN9999\"}"), "", "channelBack2");
		assertTrue(exits(() -> waitFor(() -> false)));
		assertEquals("取不到通道值，应用关闭。", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Logs in as zhangsan with its own callback name and keeps only the sessionToken from the
	 * answer.
	 */
	static String token(WebActivity activity) throws Exception {
		return new JSONObject(login(activity, "zhangsan", "pass1234", "tokenBack")).getJSONObject("result")
				.getString("sessionToken");
	}

	/**
	 * Returns null while no AlertDialog has been shown, so waitFor conditions that compare with
	 * equals can run before any dialog exists. String.valueOf turns the CharSequence message into
	 * a String.
	 */
	static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void isExistResourcesAsksTheServer() {
		JSObject cpic = cpic(start("SN0001"));
		assertTrue(cpic.isExistResources("http://web.example/sxtbweb/upload/sxtbweb.apk"));
		assertFalse(cpic.isExistResources("http://web.example/sxtbweb/upload/missing.apk"));
		// The literal text "undefined" is answered false, the same as a URL the server does not
		// have.
		assertFalse(cpic.isExistResources("undefined"));
	}

	@Test
	public void downloadFileSavesAMarkedPdfAndReportsAMissingOne() throws Exception {
		WebActivity activity = start("SN0001");
		String sessionId = token(activity);
		File dir = new File(activity.getCacheDir(), "pdf");
		// The saved path is made from the given dir, the request path and the id plus ".pdf":
		// .../pdf joined with "/downloadPdf" and "/P0001.pdf".
		String path = activity.downloadFile("/downloadPdf", null, sessionId, "{\"policyId\":\"P0001\"}",
				dir.getPath(), "P0001", "pdfBack");
		assertEquals(new File(dir, "downloadPdf/P0001.pdf").getPath(), path);
		// The file must begin with "%PDF", the header that PDF files carry.
		assertTrue(new String(Files.readAllBytes(new File(path).toPath())).startsWith("%PDF"));

		// For a policy the server lacks, the method returns "" and calls the callback with 'F' and
		// the id.
		assertEquals("", activity.downloadFile("/downloadPdf", null, sessionId, "{\"policyId\":\"P0002\"}",
				dir.getPath(), "P0002", "pdfBack"));
		assertEquals("javascript: pdfBack('F','P0002')", lastUrl(activity));
	}

	@Test
	public void uploadPicZipPostsTheZippedFolderAndLogsIt() throws Exception {
		// The test writes under a fixed /sdcard path, so it records what already existed and the
		// finally block removes only what this test created.
		File base = new File("/sdcard/sxtbweb");
		boolean hadBase = base.exists();
		boolean hadSdcard = base.getParentFile().exists();
		File folder = new File(base, "P100");
		File list = new File(base, "uploadList.txt");
		boolean hadList = list.exists();
		folder.mkdirs();
		// The seven bytes of "picture" give the "size:7" that is expected in the upload log line.
		Files.write(new File(folder, "a.jpg").toPath(), "picture".getBytes());
		try {
			WebActivity activity = start("SN0001");
			cpic(activity).uploadPicZip("P100", "upBack");
			String url = lastUrl(activity);
			// On success the callback's second argument is '1' and the first is the JSON answer,
			// whose status is "true".
			assertTrue(url, url.startsWith("javascript:upBack(") && url.endsWith(",'1')"));
			assertEquals("true", new JSONObject(firstArg(url)).getString("status"));
			File stored = new File(server.getStore(), "P100.zip");
			assertTrue(Files.readString(list.toPath()).contains("P100:a.jpg--size:7-- Upload result:true"));
			// The zip is also left in the local folder, and the server's stored copy must match
			// its length exactly.
			assertEquals(new File(base, "P100.zip").length(), stored.length());

			// With a different upload.do.salt set on the server, the same upload is answered 403,
			// and the callback gets that code and '0' in place of the JSON.
			server.settings.setProperty("upload.do.salt", "another");
			cpic(activity).uploadPicZip("P100", "upBack2");
			assertEquals("javascript:upBack2('403','0')", lastUrl(activity));
		} finally {
			new File(folder, "a.jpg").delete();
			folder.delete();
			new File(base, "P100.zip").delete();
			if (!hadList) list.delete();
			if (!hadBase) base.delete();
			if (!hadSdcard) base.getParentFile().delete();
		}
	}

	@Test
	public void uploadDBPostsTheDatabaseAfterConfirmAndToastsTheOutcome() throws Exception {
		WebActivity activity = start("SN0001");
		// The file is placed where getDatabasePath points and given known content, so the copy the
		// server stores can be compared with it.
		File db = activity.getDatabasePath("cpic_web.db");
		db.getParentFile().mkdirs();
		Files.write(db.toPath(), "database".getBytes());
		cpic(activity).uploadDB();
		// uploadDB first shows a confirm dialog, and nothing is posted until its positive button
		// is clicked.
		waitFor(() -> "PAD本地数据库上传即将开始".equals(latestDialogMessage()));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "上传成功！".equals(latestDialogMessage()));
		// The server stores the upload under "cpicWeb" plus the device serial plus ".db".
		assertEquals("database", Files.readString(new File(server.getStore(), "cpicWebSN0001.db").toPath()));

		// Changing the uploadFile.do salt makes the same flow end in the failure dialog instead of
		// the success one.
		server.settings.setProperty("uploadFile.do.salt", "another");
		cpic(activity).uploadDB();
		waitFor(() -> "PAD本地数据库上传即将开始".equals(latestDialogMessage()));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "上传失败，请联系运维人员！".equals(latestDialogMessage()));
	}

	/** Whether the stand-in stored a feedback post with this text. */
	static boolean feedbackStored(String text) {
		try {
			// Only .txt files in the feedback folder are read, and their whole content must equal
			// the text, so a shorter text that is a prefix of a stored one does not match.
			for (File f : new File(server.getStore(), "feedback").listFiles((d, n) -> n.endsWith(".txt"))) {
				if (Files.readString(f.toPath()).equals(text)) {
					return true;
				}
			}
			return false;
		} catch (java.io.IOException e) {
			// The checked IOException is rethrown unchecked so that this method can be called
			// inside waitFor lambdas.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void feedbackAsksForAProposalThenPostsItWithTheScreenshot() throws Exception {
		WebActivity activity = start("SN0001");
		String sessionId = token(activity);
		// showFeedBack takes one comma-separated string with the post URL first, then the user
		// fields, and the session token last.
		cpic(activity).showFeedBack("http://web.example/sxtbweb/service/feedback,张三,E1001,PAD01,O1,机构,U1,联合,"
				+ sessionId);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SendSuggestDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicking send with empty content only shows an alert, checked right away without
		// waiting.
		dialog.findViewById(R.id.confirm_send_suggest).performClick();
		assertEquals("请输入反馈意见", latestDialogMessage());

		((EditText) dialog.findViewById(R.id.suggest_content)).setText("页面很好用");
		dialog.findViewById(R.id.confirm_send_suggest).performClick();
		waitFor(() -> "反馈建议提交成功".equals(latestDialogMessage()));
		assertTrue(feedbackStored("页面很好用"));

		// without a screenshot the text is sent alone
		java.lang.reflect.Field given = SendSuggestDialog.class.getDeclaredField("feedback");
		// Reflection reads the first dialog's private feedback field, so the second dialog posts
		// with the same details; the null argument means there is no screenshot.
		given.setAccessible(true);
		Dialog noShot = new SendSuggestDialog(activity, R.style.PauseDialog, null, (Feedback) given.get(dialog));
		noShot.show();
		// nanoTime makes the text unique, so feedbackStored cannot match a file left by an earlier
		// run.
		String text = "没有截图 " + System.nanoTime();
		((EditText) noShot.findViewById(R.id.suggest_content)).setText(text);
		noShot.findViewById(R.id.confirm_send_suggest).performClick();
		waitFor(() -> feedbackStored(text));

		// the page gives too little to send to: the dialog says so and does not crash
		cpic(activity).showFeedBack("http://web.example/sxtbweb/service/feedback,张三");
		// The wait excludes noShot, so it ends only when the dialog for the shorter string has
		// been shown.
		waitFor(() -> ShadowDialog.getLatestDialog() != noShot && ShadowDialog.getLatestDialog() instanceof SendSuggestDialog);
		Dialog incomplete = ShadowDialog.getLatestDialog();
		((EditText) incomplete.findViewById(R.id.suggest_content)).setText("页面很好用");
		incomplete.findViewById(R.id.confirm_send_suggest).performClick();
		// With only two fields given, the click answers at once with the failure message.
		assertEquals("反馈建议提交失败，请稍后重试", latestDialogMessage());
	}

	@Test
	public void posApkPathComesFromTheServersJson() {
		start("SN0001");
		// This value is read after start, when the app has already fetched the server's JSON
		// during startup.
		assertEquals("http://pos-updates.example/pos_update/TB_FSK_POS/FSK_POS_2.1.apk",
				ApkUpdate.getPosApkDownloadFullPath());
	}
}
