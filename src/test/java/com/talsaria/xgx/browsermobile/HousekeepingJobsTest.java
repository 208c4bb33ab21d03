/*
 * Tests of the bridge's housekeeping calls and of the ways WebActivity ends. They cover log file
 * append, read, rollover and delete, debug writing and logging, and clearing caches and web
 * database folders. They also cover the DataStorage and SD card database hand-off across activity
 * starts, the second web view, return-visit results, the date-settings redirect, and exiting by
 * bridge calls or the back key. Exits are checked through AppTestSupport.exits because these paths
 * call System.exit.
 */
package com.talsaria.xgx.browsermobile;

import static com.talsaria.xgx.browsermobile.AppTestSupport.click;
import static com.talsaria.xgx.browsermobile.AppTestSupport.cpic;
import static com.talsaria.xgx.browsermobile.AppTestSupport.exits;
import static com.talsaria.xgx.browsermobile.AppTestSupport.lastUrl;
import static com.talsaria.xgx.browsermobile.AppTestSupport.start;
import static com.talsaria.xgx.browsermobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talsaria.xgx.helper.EnvConfig;
import com.talsaria.xgx.helper.LogHelper;
import com.talsaria.xgx.sxtbweb.mam.DataStorage;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HousekeepingJobsTest {

	static AlertDialog latestDialog() {
		// Unlike shownDialog in DialogJobsTest, this only waits for a dialog to exist, not for it
		// to be showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void operationFileAppendsReadsRollsOverAndDeletes() throws Exception {
		JSObject cpic = cpic(start("SN0001"));
		File log = new File(EnvConfig.SDCARD_LOGS_PATH, "test.log");
		File back = new File(EnvConfig.SDCARD_LOGS_PATH, "test.log_back");
		try {
			// Mode A appends the text plus CRLF and answers success. Mode R returns the whole
			// file.
			assertEquals("success", cpic.operationFile("test.log", "第一行", "A"));
			assertEquals("success", cpic.operationFile("test.log", "second", "A"));
			assertEquals("第一行\r\nsecond\r\n", cpic.operationFile("test.log", null, "R"));

			try (RandomAccessFile big = new RandomAccessFile(log, "rw")) {
				// Makes the file one byte over 5 MiB. The next append first moves it to
				// test.log_back, with all 5242881 bytes, and starts a new file holding only new
				// plus CRLF.
				big.setLength(5 * 1024 * 1024 + 1);
			}
			assertEquals("success", cpic.operationFile("test.log", "new", "A"));
			assertEquals(5 * 1024 * 1024 + 1, back.length());
			assertEquals("new\r\n", cpic.operationFile("test.log", null, "R"));

			assertEquals("success", cpic.operationFile("test.log", null, "D"));
			assertFalse(log.exists());
			// Reading a file that no longer exists answers fail rather than throwing.
			assertEquals("fail", cpic.operationFile("test.log", null, "R"));
			// A name leading out of the logs folder is refused, and no outside.log appears under
			// the root path.
			assertEquals("fail", cpic.operationFile("../outside.log", "x", "A"));
			assertFalse(new File(EnvConfig.SDCARD_SXTBWEB_ROOT_PATH, "outside.log").exists());
		} finally {
			// Runs even when an assertion fails, so later tests start without these files.
			log.delete();
			back.delete();
		}
	}

	@Test
	public void logsWritesAndDescribesTheClient() throws Exception {
		WebActivity activity = start("SN0001");
		JSObject cpic = cpic(activity);
		// writesth writes to /sdcard/testtest.txt, so the folder is created here and removed
		// afterwards only if this test made it.
		File sdcard = new File("/sdcard");
		boolean hadSdcard = sdcard.exists();
		sdcard.mkdirs();
		try {
			cpic.writesth("something");
			assertEquals("something", Files.readString(new File(sdcard, "testtest.txt").toPath()));
		} finally {
			new File(sdcard, "testtest.txt").delete();
			if (!hadSdcard) sdcard.delete();
		}
		// Lines from both bridges go to logcat under the tags js and jslog, where ShadowLog
		// captures them.
		cpic.JSLog("from the page");
		((LogHelper) shadowOf(activity.getWebView()).getJavascriptInterface("jslog")).log("from jslog");
		assertEquals("from the page", ShadowLog.getLogsForTag("js").get(0).msg);
		assertEquals("from jslog", ShadowLog.getLogsForTag("jslog").get(0).msg);
		// The version code and name joined by a comma, the same values ApkUpdate reports.
		assertEquals("1,1.0.0", cpic.getClientVersion());
		assertEquals("other", cpic.padType());
	}

	@Test
	public void cachesAndDatabaseFoldersAreCleared() throws Exception {
		WebActivity activity = start("SN0001");
		JSObject cpic = cpic(activity);
		// clearCache reaches the WebView's own cache, while deleteCache removes the app's private
		// cache folder altogether.
		cpic.clearCache();
		assertTrue(shadowOf(activity.getWebView()).wasClearCacheCalled());
		File cache = activity.getApplicationContext().getDir("cache", Context.MODE_PRIVATE);
		Files.write(new File(cache, "page.css").toPath(), "css".getBytes());
		cpic.deleteCache();
		assertFalse(cache.exists());

		// deleteTableFile removes the folder created below and reports whether it removed
		// anything, so a second call gives false.
		File db = new File(activity.getWebView().getSettings().getDatabasePath());
		new File(db, "http_web.example_0").mkdirs();
		Files.write(new File(db, "http_web.example_0/table.db").toPath(), "t".getBytes());
		assertTrue(cpic.deleteTableFile());
		assertFalse(new File(db, "http_web.example_0").exists());
		assertFalse(cpic.deleteTableFile());

		Files.write(new File(db, "Databases.db").toPath(), "d".getBytes());
		// deleteDatabase removes the whole database folder and then shows a dialog. Confirming it
		// finishes the activity and calls System.exit.
		cpic.deleteDatabase();
		assertFalse(db.exists());
		AlertDialog dialog = latestDialog();
		assertEquals("加载数据库时出现异常请重新登录！", shadowOf(dialog).getMessage().toString());
		assertTrue(exits(() -> click(dialog, DialogInterface.BUTTON_POSITIVE)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dataStorageFeedsThePageAndAnAppstoreStartCopiesTheDatabaseBack() throws Exception {
		WebActivity first = start("SN0001");
		File sdcardDb = new File(EnvConfig.SDCARD_SXTBWEB_DBPATH, "cpic_web.db");
		// getDir("databases") creates app_databases inside the app data folder, so its parent is
		// that data folder. The databases/cpic_web.db path is built from there.
		File appDb = new File(first.getDir("databases", 0).getParent(), "databases/cpic_web.db");
		appDb.delete();
		appDb.getParentFile().mkdirs();
		sdcardDb.getParentFile().mkdirs();
		Files.write(sdcardDb.toPath(), "saved database".getBytes());
		DataStorage storage = DataStorage.create(first);
		// These stored keys make the next WebActivity start copy the SD card database into the
		// app.
		storage.saveOrUpdate("flow_flag", "appstoreFlowFlag");
		storage.saveOrUpdate("forwardPage", "gwk_page");
		storage.saveOrUpdate("username", "zhangsan");

		// a copy that cannot be made (no databases folder yet) leaves the SD card's database as it was
		File dbDir = appDb.getParentFile(), away = new File(dbDir.getParent(), "databases_away");
		dbDir.renameTo(away);
		// The activity is not kept, because only the file outcome matters.
		Robolectric.buildActivity(WebActivity.class).setup();
		assertEquals("saved database", Files.readString(sdcardDb.toPath()));
		away.renameTo(dbDir);

		// With the folder back, setup copies the database into the app and deletes the SD card
		// copy. The stored forwardPage and username then reach the page through the bridge.
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
		assertEquals("saved database", Files.readString(appDb.toPath()));
		assertFalse(sdcardDb.exists());
		assertEquals("gwk_page", cpic(controller.get()).getForwardPage());
		assertEquals("zhangsan", cpic(controller.get()).getUsername());
		// Destroying the activity empties DataStorage, which a fresh instance on the first
		// activity confirms.
		controller.destroy();
		assertTrue(DataStorage.create(first).getAll().isEmpty());
		// Removes every file in the SD card database folder so later tests start clean.
		for (File f : sdcardDb.getParentFile().listFiles()) {
			f.delete();
		}
	}

	@Test
	public void anotherViewLoadsTheGivenUrl() {
		WebActivity activity = start("SN0001");
		cpic(activity).openAnotherView("http://web.example/sxtbweb/static/help.html");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity another = Robolectric.buildActivity(AnotherViewActivity.class, intent).setup().get();
		// AnotherViewActivity's WebView is the first child of the content view, and it has loaded
		// the URL from the intent.
		WebView web = (WebView) ((ViewGroup) another.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://web.example/sxtbweb/static/help.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void returnVisitResultCallsThePage() {
		WebActivity activity = start("SN0001");
		Intent data = new Intent().putExtra("st_policy", "P1").putExtra("st_successStaus", "1").putExtra("st_isVersion", "2");
		// Any request code leads to the callback. Missing extras appear as the text null, as the
		// second call with request 7 and result 22 shows.
		activity.onActivityResult(5, Activity.RESULT_OK, data);
		assertEquals("javascript:phoneReturnVisitBack('P1','1','2')", lastUrl(activity));
		activity.onActivityResult(7, 22, new Intent().putExtra("st_policy", "P2"));
		assertEquals("javascript:phoneReturnVisitBack('P2','null','null')", lastUrl(activity));
	}

	@Test
	public void dateErrorOpensTheDateSettingsAndFinishes() {
		WebActivity activity = start("SN0001");
		cpic(activity).showDateErrorDialog();
		// The activity opens the system date settings and then finishes itself.
		assertEquals("android.settings.DATE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingByExitOutOrTheBackKeysDialog() throws Exception {
		WebActivity exit = start("SN0001");
		assertTrue(exits(() -> cpic(exit).exit()));
		assertTrue(exit.isFinishing());

		WebActivity out = start("SN0001");
		Object bridge = shadowOf(out.getWebView()).getJavascriptInterface("cpic_log");
		// The cpic_log bridge is only known here as an Object, so out is found and called by
		// reflection.
		java.lang.reflect.Method method = bridge.getClass().getMethod("out");
		method.setAccessible(true);
		assertTrue(exits(() -> {
			try {
				method.invoke(bridge);
			} catch (java.lang.reflect.InvocationTargetException e) {
				// The cause, ExitTrapped, is rethrown unwrapped so that exits can catch it.
				throw (RuntimeException) e.getCause();
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}));
		assertTrue(out.isFinishing());

		WebActivity back = start("SN0001");
		back.onBackPressed();
		AlertDialog dialog = latestDialog();
		assertEquals("是否退出？", shadowOf(dialog).getMessage().toString());
		// The negative answer leaves the activity running.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(back.isFinishing());
		back.onBackPressed();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The positive answer finishes the activity, calls System.exit and clears the context kept
		// in ActivityContextHolder.
		assertTrue(exits(() -> click(again, DialogInterface.BUTTON_POSITIVE)));
		assertTrue(back.isFinishing());
		assertNull(com.talsaria.xgx.helper.ActivityContextHolder.getHolder().getCtx());
	}
}
