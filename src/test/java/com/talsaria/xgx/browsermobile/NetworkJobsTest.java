package com.talsaria.xgx.browsermobile;

import static com.talsaria.xgx.browsermobile.AppTestSupport.exits;
import static com.talsaria.xgx.browsermobile.AppTestSupport.lastUrl;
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
import android.content.Intent;

import com.talsaria.xgx.helper.EnvConfig;

import java.io.File;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static String rpc(String method, String params) {
		return "{\"id\":1,\"method\":\"" + method + "\",\"jsonrpc\":\"2.0\",\"params\":" + params + "}";
	}

	static String login(WebActivity activity, String user, String password, String cb) {
		JSObject cpic = (JSObject) shadowOf(activity.getWebView()).getJavascriptInterface("cpic");
		cpic.androidAjaxForLogin("/login", rpc("com.apperian.easesdk.login",
				"{\"user\":\"" + user + "\",\"password\":\"" + password + "\",\"devicesn\":\"SN0001\"}"), "", cb);
		String url = waitForUrl(activity, "javascript:" + cb + "(");
		return url.substring(("javascript:" + cb + "('").length(), url.length() - 2);
	}

	@Test
	public void loginChecksUserAndRefusesWrongPassword() throws Exception {
		WebActivity activity = start("SN0001");
		JSONObject ok = new JSONObject(login(activity, "zhangsan", "pass1234", "loginBack")).getJSONObject("result");
		assertEquals("1", ok.getString("status"));
		assertTrue(ok.getString("sessionToken").length() > 0);
		JSONObject refused = new JSONObject(login(activity, "zhangsan", "wrong", "loginBack2")).getJSONObject("result");
		assertEquals("0", refused.getString("status"));
	}

	@Test
	public void ssoRequestsAreAnsweredOnlyAfterSetSSOParam() throws Exception {
		WebActivity activity = start("SN0001");
		JSObject cpic = (JSObject) shadowOf(activity.getWebView()).getJavascriptInterface("cpic");
		String answer = login(activity, "zhangsan", "pass1234", "loginBack");

		cpic.androidAjax("/queryPersonalOtherInfoByUserName", "{}", "", "back");
		assertEquals("javascript:back('')", waitForUrl(activity, "javascript:back("));

		cpic.setSSOParam(answer, "{\"userName\":\"zhangsan\",\"snCode\":\"SN0001\"}");
		cpic.androidAjax("/queryPersonalOtherInfoByUserName", "{}", "", "back2");
		assertTrue(waitForUrl(activity, "javascript:back2(").contains("\"empNo\":\"E1001\""));
		cpic.getEmpNoPad("{}", "", "emp");
		assertTrue(waitForUrl(activity, "javascript:emp(").contains("\"userName\":\"zhangsan\""));
	}

	@Test
	public void channelSetsTheIpForAKnownDeviceAndClosesTheAppOtherwise() throws Exception {
		WebActivity activity = start("SN0001");
		JSObject cpic = (JSObject) shadowOf(activity.getWebView()).getJavascriptInterface("cpic");
		EnvConfig.IP = null;
		cpic.getChannelPad("/channel", rpc("com.apperian.easesdk.get_channel", "{\"devicesn\":\"SN0002\"}"), "", "channelBack");
		assertTrue(waitForUrl(activity, "javascript:channelBack(").contains("\"url\":\"web.example\""));
		assertEquals("web.example", EnvConfig.IP);
		assertEquals("http://web.example/sxtbweb/service", EnvConfig.APP_CONTEXT_PATH);

		cpic.getChannelPad("/channel", rpc("com.apperian.easesdk.get_channel", "{\"devicesn\":\"SN9999\"}"), "", "channelBack2");
		assertTrue(exits(() -> waitFor(() -> false)));
		assertEquals("取不到通道值，应用关闭。", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
