/*
 * Exposes one SQLite database to JavaScript callbacks. SQL and arguments arrive as JSON text,
 * results go out as JSON, and every reply is posted to a static Handler as a "javascript:fn(...)"
 * string. executeSql runs a batch of statements inside one transaction, while query runs a single
 * read. A shared lock serialises the two, and getInstance must be called with a Handler before
 * either can reply.
 */
package com.talsaria.xgx.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.talsaria.xgx.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Storage extends SQLiteOpenHelper {

	/**
	 * Taken only on the first getInstance call; the Handler passed on later calls is ignored.
	 */
	static Handler handler;
	static Storage instance;
	private static final String DB_NAME = "cpic_web.db";

	private static final String DROP = "drop";
	private static final String CREATE = "create";
	private static final String ALTER = "alter";
	private static final String TRUNCATE = "truncate";
	private static final String INSERT = "insert";
	private static final String UPDATE = "update";
	private static final String DELETE = "delete";
	private static final String SELECT = "select";
	/**
	 * True when the OS release string starts with "2"; this makes update and delete skip
	 * executeUpdateDelete and report rowAffected as 1.
	 */
	public boolean isVersionTwo;
	private Object lock = new Object();
	private static final Integer SENDJS = 20;

	private Storage(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		isVersionTwo = Build.VERSION.RELEASE.startsWith("2");
	}

	public static Storage getInstance(Context context, Handler newHandler) {
		if (instance == null) {
			handler = newHandler;
			instance = new Storage(context, DB_NAME, null, 1);
		}

		return instance;
	}

	/**
	 * jsonSql is a JSON array of statements and jsonArgs a JSON array whose i-th element is the
	 * argument array for statement i, itself as JSON text. Statements past the end of jsonArgs get
	 * no arguments; with ["insert..","select.."] and ["[\"a\"]"], the select runs with "". Any
	 * exception skips setTransactionSuccessful, so endTransaction rolls the whole batch back and
	 * only fail is called.
	 */
	public void executeSql(String jsonSql, String jsonArgs,String success, String fail, String key) {
		SQLiteDatabase db = null;
		boolean inTransaction = false;
		try {
			synchronized (lock) {
				db = this.getWritableDatabase();
				if (db != null) {
					String[] arraySql = processJson(jsonSql);
					String[] arrayArgs = processJson(jsonArgs);
					int len = arraySql.length;
					int argNum = arrayArgs.length;
					if (len<1) {
						// An empty batch returns before a transaction starts, so inTransaction
						// stays false and neither callback runs.
						return;
					}
					JSONArray result = new JSONArray();
					db.beginTransaction();
					inTransaction = true;
					for (int i = 0; i < len; i++) {
						Object temp;
						if (i < argNum) {
							temp = executeSql(db, arraySql[i], arrayArgs[i]);
						} else {
							temp = executeSql(db, arraySql[i], "");
						}
						result.put(temp);
					}
					JSONObject r = new JSONObject();
					r.put("key", key);
					r.put("data", result);
					db.setTransactionSuccessful();
					// The success callback is posted before finally commits with endTransaction.
					sendJavascript(success, r.toString());
				}

			}
		} catch (Exception e) {
			sendJavascript(fail, e.getMessage());
		} finally {
			if (db != null && inTransaction) {
				db.endTransaction();
			}
		}
	}

	private void releaseStatement(SQLiteStatement statement) {
		if (statement != null) {
			statement.clearBindings();
			statement.close();
		}
	}

	/**
	 * Picks the branch from the lowercased statement's leading keyword, so leading spaces or
	 * anything not matched fall through to rawQuery. It returns [{"success":"true"}] for DDL,
	 * [{"insertId":n}] for an insert, [{"rowAffected":n}] for an update or delete, or the rows
	 * found.
	 */
	private Object executeSql(SQLiteDatabase db, String statement,
			String jsonParamValues) throws Exception {
		String cmd = statement.toLowerCase();
		JSONArray rsin = new JSONArray();
		JSONObject result = new JSONObject();
	

		if (isDDL(cmd)) {
			db.execSQL(statement);
			result.put("success", "true");
			rsin.put(result);
		} else if (isInsert(cmd)) {
			SQLiteStatement stat = db.compileStatement(statement);
			bindParamValues(stat, jsonParamValues);
			long rowid = stat.executeInsert();
			result.put("insertId", rowid);
			rsin.put(result);
			releaseStatement(stat);
		} else if (isUpdateDelete(cmd)) {
			SQLiteStatement stat = db.compileStatement(statement);
			bindParamValues(stat, jsonParamValues);
			// Stays 1 whenever executeUpdateDelete is not called or can't be found.
			int rowsAffected=1;
			if (!isVersionTwo) {
				// executeUpdateDelete 通过反射调用
				Method m;
				try {
					m = stat.getClass().getMethod("executeUpdateDelete");
					rowsAffected = (Integer) m.invoke(stat);
				} catch (InvocationTargetException e) {
					// 语句执行失败：整批失败并回滚
					throw (Exception) e.getCause();
				} catch (Exception e) {
					// 没有executeUpdateDelete时照版本2执行
					e.printStackTrace();
					stat.execute();
				}
			} else {
				stat.execute();
			}
			
			
			
			result.put("rowAffected", rowsAffected);
			rsin.put(result);
			releaseStatement(stat);

		} else {
			String[] params = processJson(jsonParamValues);
			Cursor myCursor = db.rawQuery(statement, params);
			JSONArray temp = processResults(myCursor);
			myCursor.close();
			rsin = temp;
		}
		return rsin;
	}

	public void query(String query,String jsonParamValues,String success,String fail, String key) {
		if (StringUtils.isBlank(query)) {
			return;
		}
		// Lowercases everything, including literals, then restores the one date format string.
		// replaceAll takes a regex, but this pattern has no special characters.
		query=query.toLowerCase().replaceAll("'%y-%m-%d %h:%m:%s'",
				"'%Y-%m-%d %H:%M:%S'");// 恢复被转成小写的日期格式符
		// Turns the bare number 1 into the string literal '1' in this one comparison.
		query = query.replaceAll("p.salesman_id =1", "p.salesman_id ='1'");
		try {
			synchronized (lock) {
				SQLiteDatabase db = this.getReadableDatabase();

				if (db != null) {
					String[] params = processJson(jsonParamValues);
					Cursor myCursor = db.rawQuery(query, params);
					JSONArray result = new JSONArray();
					if (myCursor != null) {
						result = processResults(myCursor);
						myCursor.close();
					}
					JSONObject r = new JSONObject();
					r.put("key", key);
					r.put("data", result);
					String resultdata = r.toString();
					
					sendJavascript(success, resultdata);
				}
			}
		} catch (Exception e) {
			sendJavascript(fail, e.getMessage());
		}
	}

	/**
	 * Creates no schema; tables exist only once DDL has been sent through executeSql.
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private boolean isDDL(String statement) {
		return (statement.startsWith(DROP) ||
				statement.startsWith(CREATE) || statement.startsWith(ALTER) || statement.startsWith(TRUNCATE));
	}

	private boolean isInsert(String statement) {
		return statement.startsWith(INSERT);
	}

	private boolean isUpdateDelete(String statement) {
		return (statement.startsWith(UPDATE) || statement.startsWith(DELETE));
	}

	private boolean isSelect(String statement) {
		return statement.startsWith(SELECT);
	}

	/**
	 * Blank input gives an empty array. Each element goes through getString, so [1,"a"] becomes
	 * {"1","a"}.
	 */
	private String[] processJson(String jsonParamValues) throws Exception {
		String[] rsin;
		if (StringUtils.isBlank(jsonParamValues)) {
			rsin = new String[0];
		} else {
			JSONArray params = new JSONArray(jsonParamValues);
			int len = params.length();
			rsin = new String[len];
			for (int i = 0; i < rsin.length; i++) {
				rsin[i] = params.getString(i);
			}
		}
		return rsin;
	}

	private void bindParamValues(SQLiteStatement stat, String jsonParamValues)
			throws Exception {
		if (jsonParamValues.length() > 0) {
			JSONArray jsonParams = new JSONArray(jsonParamValues);
			int len = jsonParams.length();
			for (int i = 0; i < len; i++) {
				// SQLite bind positions start at 1, so element i binds to i+1, and every value is
				// bound as text.
				stat.bindString(i + 1, jsonParams.getString(i));
			}
		}
	}
	
	/**
	 * Returns one JSONObject per row, mapping column name to getString. If two columns share a
	 * name, the later one wins. A SQL NULL gives a null value, and org.json's put then leaves that
	 * key out of the row.
	 */
	private JSONArray processResults(Cursor cur) throws JSONException {
		
		JSONArray fullresult = new JSONArray();
		if (cur.moveToFirst()) {
			int colCount = cur.getColumnCount();
			do {
				JSONObject row = new JSONObject();
				for (int i = 0; i < colCount; ++i) {
					String key = cur.getColumnName(i);
					
					String s = cur.getString(i);
					
				
					row.put(key, s);
				}
				fullresult.put(row);

			} while (cur.moveToNext());
			return fullresult;

		} else {
			return fullresult;
		}
	}

	private void sendJavascript(String function, String callbackJSON) {
		// Quotes the payload as a JS string literal, so callback "ok" with {"key":"k"} gives
		// javascript:ok("{\"key\":\"k\"}").
		String js = "javascript:"+ function + "(" + JSONObject.quote(callbackJSON) + ")";
		Message msg = new Message();
		msg.what = SENDJS;
		msg.obj = js;
		handler.sendMessage(msg);
	}

}
