/*
 * Tests the version check and its follow-ups. The server's VERSION, version_number and versionType
 * settings decide the outcome: no dialog, an update dialog that downloads the apk and starts its
 * install, a request to uninstall another package, or loading the start page. The helpers wait for
 * an alert with a given title or for the next started activity. installed() adds or removes a
 * package in Robolectric's package manager. Settings are restored after each test.
 */
package com.talsaria.xgx.browsermobile;

import static com.talsaria.xgx.browsermobile.AppTestSupport.click;
import static com.talsaria.xgx.browsermobile.AppTestSupport.cpic;
import static com.talsaria.xgx.browsermobile.AppTestSupport.exits;
import static com.talsaria.xgx.browsermobile.AppTestSupport.lastUrl;
import static com.talsaria.xgx.browsermobile.AppTestSupport.server;
import static com.talsaria.xgx.browsermobile.AppTestSupport.start;
import static com.talsaria.xgx.browsermobile.AppTestSupport.waitFor;
import static com.talsaria.xgx.browsermobile.AppTestSupport.waitForUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.talsaria.xgx.helper.DownloadProgress;
import com.talsaria.xgx.helper.EnvConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionJobsTest {

	@ClassRule
	public static final ExternalResource standIn = AppTestSupport.serverForClass();

	@After
	public void restoreSettings() {
		AppTestSupport.restoreSettings();
	}

	static AlertDialog waitForDialog(String title) {
		// The title must match exactly; any alert with another title keeps the wait going.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static Intent waitForStarted(WebActivity activity) {
		ShadowActivity shadow = shadowOf(activity);
		// peek does not consume the intent, so the wait can poll, and getNextStartedActivity then
		// removes the intent from the queue.
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	static void installed(WebActivity activity, String pkg, boolean yes) {
		if (yes) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(activity.getPackageManager()).installPackage(info);
		} else {
			shadowOf(activity.getPackageManager()).deletePackage(pkg);
		}
	}

	@Test
	public void startCheckShowsUpdateOnlyForANewerVersionAndDownloadsTheApk() throws Exception {
		start("SN0001");
		// The sleep and the wait give the startup check time to answer; with the server settings
		// untouched, no alert may appear.
		Thread.sleep(500);
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With VERSION set to 1.2.0, a newly started activity shows the update dialog.
		server.settings.setProperty("VERSION", "1.2.0");
		WebActivity activity = start("SN0001");
		click(waitForDialog("软件更新"), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadProgress);
		DownloadProgress dp = (DownloadProgress) ShadowDialog.getLatestDialog();
		Intent install = waitForStarted(activity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("sxtbweb.apk", apk.getName());
		// The downloaded file must equal, byte for byte, the apk that the server serves from its
		// data folder.
		assertEquals(new String(Files.readAllBytes(new File("stubs/standin/data/files/sxtbweb/upload/sxtbweb.apk").toPath())),
				new String(Files.readAllBytes(apk.toPath())));
		// The progress bar's maximum is the apk's length, and its label reads 100.0% once the
		// download is done.
		assertEquals(apk.length(), dp.pb.getMax());
		assertEquals("100.0%", dp.left.getText().toString());
	}

	@Test
	public void initCallsBackWhenNotNewerAndReportsAnUnreachableServer() {
		WebActivity activity = start("SN0001");
		JSObject cpic = cpic(activity);
		cpic.init("initBack");
		assertEquals("javascript: initBack()", lastUrl(activity));

		// EnvConfig fields are static and shared by all tests, so the URL is saved here and
		// restored in finally.
		String url = EnvConfig.SERVER_UPDATE_URL;
		EnvConfig.SERVER_UPDATE_URL = "http://localhost:81/sxtbweb/service/versionUpdate";
		try {
			activity.init();
			waitForDialog("提示");
			assertEquals(EnvConfig.PAD_NOT_CONNECT_SERVER_ERROR,
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			EnvConfig.SERVER_UPDATE_URL = url;
		}
	}

	@Test
	public void initType3LoadsTheStartPage() {
		WebActivity activity = start("SN0001");
		activity.init();
		// With the server's default settings, init ends by loading the page script that sets
		// window.isPad.
		waitForUrl(activity, "javascript:window.isPad=true;");
	}

	@Test
	public void newerType2AsksToUninstallTheOtherAppThenLoadsTheStartPage() {
		server.settings.setProperty("version_number", "2");
		server.settings.setProperty("versionType", "2");
		WebActivity activity = start("SN0001");
		// The other package is marked installed, so init asks to uninstall it.
		installed(activity, EnvConfig.androidPackage, true);
		JSObject cpic = cpic(activity);
		cpic.init("initBack");
		Intent uninstall = waitForStarted(activity);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + EnvConfig.androidPackage, uninstall.getDataString());

		// The result arrives while the package is still installed, so the app starts the delete
		// again.
		shadowOf(activity).receiveResult(uninstall, 0, null);
		assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		installed(activity, EnvConfig.androidPackage, false);
		// Once the package is gone, the same result leads to loading EnvConfig.URL.
		shadowOf(activity).receiveResult(uninstall, 0, null);
		assertEquals(EnvConfig.URL, lastUrl(activity));
	}

	@Test
	public void newerType0DownloadsTheNewVersionAndLeavesAfterItsInstall() {
		server.settings.setProperty("version_number", "2");
		server.settings.setProperty("versionType", "0");
		WebActivity activity = start("SN0001");
		JSObject cpic = cpic(activity);
		cpic.init("initBack");
		click(waitForDialog("软件升级"), DialogInterface.BUTTON_POSITIVE);
		Intent install = waitForStarted(activity);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install's result makes the app exit, and the activity must be finishing.
		assertTrue(exits(() -> shadowOf(activity).receiveResult(install, 0, null)));
		assertTrue(activity.isFinishing());
	}
}
