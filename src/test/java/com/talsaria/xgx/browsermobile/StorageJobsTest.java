/*
 * Tests the "cpicdb" bridge, a Storage object: batches of SQL statements with parallel JSON
 * parameter arrays, all-or-nothing failure of a batch, and queries. Each test clears Storage's
 * static instance before starting the app, so the bridge is built anew. It then waits for the
 * success or failure callback and parses the JSON that callback receives.
 */
package com.talsaria.xgx.browsermobile;

import static com.talsaria.xgx.browsermobile.AppTestSupport.firstArg;
import static com.talsaria.xgx.browsermobile.AppTestSupport.start;
import static com.talsaria.xgx.browsermobile.AppTestSupport.waitForUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talsaria.xgx.service.Storage;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

	/** Starts the app as a new process would: with no Storage made yet. */
	static Storage startWithNewStorage() throws Exception {
		// The private static instance is set to null, so the start below makes a new Storage
		// instead of reusing the one from an earlier test.
		Field instance = Storage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The activity is kept in a static field so that answer() can wait on its web view.
		activity = start("SN0001");
		return (Storage) shadowOf(activity.getWebView()).getJavascriptInterface("cpicdb");
	}

	static WebActivity activity;

	/** The JSON the page's callback gets. */
	static JSONObject answer(String callback) throws Exception {
		String url = waitForUrl(activity, "javascript:" + callback + "(");
		return new JSONObject(firstArg(url));
	}

	@Test
	public void executeSqlRunsABatchAndQueryReadsTheRows() throws Exception {
		Storage cpicdb = startWithNewStorage();
		// The i-th parameter list binds the i-th statement. The update sets 王五 where no is like
		// P%, which touches P1 and P2, so rowAffected is 2. The delete of P9 matches nothing and
		// gives 0, and the second insert reports insertId 2.
		cpicdb.executeSql("[\"drop table if exists policy\",\"create table policy (no text, holder text)\","
				+ "\"insert into policy values (?, ?)\",\"insert into policy values (?, ?)\","
				+ "\"update policy set holder = ? where no like ?\",\"delete from policy where no = ?\","
				+ "\"select * from policy\"]",
				"[[],[],[\"P1\",\"张三\"],[\"P2\",\"李四\"],[\"王五\",\"P%\"],[\"P9\"],[]]", "ok", "fail", "k1");
		JSONObject ok = answer("ok");
		// The key passed last is echoed back so the page can match the answer to its request.
		assertEquals("k1", ok.getString("key"));
		JSONArray data = ok.getJSONArray("data");
		assertEquals("true", data.getJSONArray(1).getJSONObject(0).getString("success"));
		assertEquals(2, data.getJSONArray(3).getJSONObject(0).getLong("insertId"));
		assertEquals(2, data.getJSONArray(4).getJSONObject(0).getInt("rowAffected"));
		assertEquals(0, data.getJSONArray(5).getJSONObject(0).getInt("rowAffected"));
		assertEquals("王五", data.getJSONArray(6).getJSONObject(1).getString("holder"));

		cpicdb.query("select no from policy where no = ?", "[\"P2\"]", "rows", "fail", "k2");
		assertEquals("P2", answer("rows").getJSONArray("data").getJSONObject(0).getString("no"));
	}

	@Test
	public void aFailingStatementSendsFailAndKeepsNothingOfTheBatch() throws Exception {
		Storage cpicdb = startWithNewStorage();
		// An empty parameter string is accepted when no statement in the batch binds values.
		cpicdb.executeSql("[\"drop table if exists agent\",\"create table agent (no text unique)\"]", "", "made", "fail", "k");
		answer("made");
		cpicdb.executeSql("[\"insert into agent values (?)\",\"insert into missing_table values (?)\"]",
				"[[\"A1\"],[\"A2\"]]", "ok", "failBack", "k");
		String url = waitForUrl(activity, "javascript:failBack(");
		// The first insert succeeds, but the second statement fails, and the failure callback
		// carries SQLite's error text.
		assertTrue(url, url.contains("no such table"));
		// so does an update that breaks a constraint
		cpicdb.executeSql("[\"insert into agent values (?)\",\"insert into agent values (?)\",\"update agent set no = ?\"]",
				"[[\"A1\"],[\"A2\"],[\"A3\"]]", "ok", "failBack2", "k");
		url = waitForUrl(activity, "javascript:failBack2(");
		assertTrue(url, url.contains("UNIQUE constraint failed"));
		cpicdb.query("select count(*) as n from agent", "", "count", "fail", "k");
		// A count of 0 shows that neither batch kept anything, not even the inserts that had
		// succeeded.
		assertEquals("0", answer("count").getJSONArray("data").getJSONObject(0).getString("n"));
	}
}
