/*
 * Shared helpers for the Robolectric tests. They start and stop one StandInServer per test class,
 * launch WebActivity with a chosen device serial, and read back what the activity's web view
 * loaded. The app's work runs on other threads that post back to the main looper, so waitFor polls
 * a condition while idling that looper, and the click and URL helpers build on it. The server
 * settings are copied when the server starts, so restoreSettings can put back values a test
 * changed. exits installs a SecurityManager that turns System.exit into a catchable exception.
 */
package com.talsaria.xgx.browsermobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.security.Permission;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Starts WebActivity as the launcher does and waits for the app's threads. */
final class AppTestSupport {

	/** Thrown in place of System.exit. */
	static final class ExitTrapped extends SecurityException {
	}

	/** The stand-in server of the running test class. */
	static StandInServer server;
	/**
	 * Copy of the settings the server started with. startServer fills it and restoreSettings reads
	 * it.
	 */
	private static final Properties defaults = new Properties();

	static void startServer() throws IOException {
		server = StandInServer.start();
		// Cleared first because the field is static and outlives a test class. Without this, keys
		// from an earlier server would mix into the new snapshot.
		defaults.clear();
		defaults.putAll(server.settings);
	}

	static void stopServer() {
		server.stop();
	}

	/** Puts back the server settings a test changed. */
	static void restoreSettings() {
		// putAll only overwrites keys that are in the snapshot, so a key a test added that the
		// server did not start with stays in place.
		server.settings.putAll(defaults);
	}

	/** The stand-in server for a whole test class. */
	static ExternalResource serverForClass() {
		// Meant for a JUnit @ClassRule. before runs once ahead of the class's first test, and
		// after runs once after its last.
		return new ExternalResource() {
			protected void before() throws IOException {
				startServer();
			}

			protected void after() {
				stopServer();
			}
		};
	}

	static JSObject cpic(WebActivity activity) {
		// The cast throws ClassCastException if the object registered under cpic is not a
		// JSObject.
		return (JSObject) shadowOf(activity.getWebView()).getJavascriptInterface("cpic");
	}

	static WebActivity start(String deviceSn) {
		Context app = RuntimeEnvironment.getApplication();
		// The device id is set on the shadow TelephonyManager before the activity is built, so it
		// is already in place when setup runs.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceSn);
		// setup drives create, start and resume, as a launch would, and returns the resumed
		// activity.
		return Robolectric.buildActivity(WebActivity.class).setup().get();
	}

	/** The first argument of the page's callback in a javascript: URL, as the page gets it. */
	static String firstArg(String url) throws JSONException {
		// Takes the text between the first '(' and the last ')' and parses it as the body of a
		// JSON array, so string escapes are undone. For example, javascript:cb("x","y") becomes
		// ["x","y"] and gives x. A URL with no parentheses makes substring throw
		// StringIndexOutOfBoundsException.
		return new JSONArray("[" + url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')) + "]").getString(0);
	}

	static String lastUrl(WebActivity activity) {
		return shadowOf(activity.getWebView()).getLastLoadedUrl();
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier done) {
		// The deadline is fixed before any idling, so the ten seconds cover the whole wait.
		long end = System.currentTimeMillis() + 10000;
		// Idles once before the first check, so tasks already posted run even when done holds at
		// once. waitFor(() -> true) relies on this to just drain the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The sleep gives other threads time to post their results before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes an unchecked exception, so callers need no throws clause.
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the web view loads a URL that starts with prefix, and returns it. */
	static String waitForUrl(WebActivity activity, String prefix) {
		// A null last URL counts as not loaded yet.
		waitFor(() -> lastUrl(activity) != null && lastUrl(activity).startsWith(prefix));
		return lastUrl(activity);
	}

	/** Presses a dialog's button and runs what it starts. */
	static void click(AlertDialog dialog, int button) {
		// performClick runs the button's listener at once. The waitFor that follows idles the main
		// looper, so work the listener posted there also runs before the caller checks anything.
		dialog.getButton(button).performClick();
		waitFor(() -> true);
	}

	/** Runs job and tells whether it called System.exit, which is stopped. */
	@SuppressWarnings("removal")
	static boolean exits(Runnable job) {
		// The current manager is kept so that finally restores it whether job returns, exits or
		// throws. Exceptions other than ExitTrapped pass through to the caller.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Left empty so every other permission check passes and only exits are stopped.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				// Thrown from inside System.exit, so the JVM keeps running and the exception
				// unwinds through job to the catch below.
				throw new ExitTrapped();
			}
		});
		try {
			job.run();
			return false;
		} catch (ExitTrapped e) {
			return true;
		} finally {
			System.setSecurityManager(before);
		}
	}
}
