/*
 * Keeps one saved login record as JSON text in the user_login table, using the same singleton
 * pattern and BaseManager fields as the chat manager. "insert" stores the object from args[1] as a
 * string, "select" parses it back, and "remove" empties the table. Inserts and removes run on the
 * Cordova thread pool under a lock on the instance, while select answers on the caller's thread.
 */
package com.melsanex.wysq.sqlite.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginManager extends BaseManager {

	private static UserLoginManager instance = new UserLoginManager();

	private UserLoginManager() {
		table = "user_login";
	}

	public static UserLoginManager getInstance() {
		return instance;
	}

	@Override
	protected void execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if ("select".equals(action)) {
			JSONObject jsonObject = query();
			callbackContext.success(jsonObject);
		} else if ("insert".equals(action)) {
			JSONObject jsonObject = args.getJSONObject(1);
			// The object is serialised here so the row holds its JSON text.
			insert(jsonObject.toString(), callbackContext);
		}else if("remove".equals(action)){
			remove(callbackContext);
		}
	}

	private void createTable(SQLiteDatabase db){
		String createSql = "create table if not exists " + table + "(" +
				"user_login_id INTEGER primary key," +
				"content TEXT)";
		db.execSQL(createSql);
	}
	
	private void remove(final CallbackContext callbackContext){
		final UserLoginManager manager = this;
		plugin.cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				synchronized (manager) {
					manager.removeRecord(callbackContext);
				}
			}
		});
	}
	
	private void removeRecord(CallbackContext callbackContext) {
		int result = -1;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			mydb.beginTransaction();
			
			// A null selection deletes every row; the deleted count is reported, and it is 0 when
			// the table was already empty.
			result = mydb.delete(table, null, null);
			
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("success", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(jo);
	}
	
	private void insert(final String content,final CallbackContext callbackContext) {
		final UserLoginManager manager = this;
		plugin.cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				synchronized (manager) {
					manager.executeSqlBatch(content, callbackContext);
				}
			}
		});
	}

	/**
	 * 插入记录
	 */
	private void executeSqlBatch(String content, CallbackContext callbackContext) {
		int result = -1;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			mydb.beginTransaction();
			
			String sql = "insert into " + table + " (user_login_id,content) values (?,?)";
			SQLiteStatement myStatement = mydb.compileStatement(sql);
			// The key is fixed at 1, so the table holds at most one row. Inserting while a row
			// exists violates the primary key, executeInsert throws and -1 is reported, so a new
			// login can be stored only after remove.
			myStatement.bindLong(1, 1);
			myStatement.bindString(2, content);
			myStatement.executeInsert();
			
			result = 1;
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("success", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(jo);
	}

	/**
	 * 查询记录
	 */
	private JSONObject query() {
		JSONObject jsonObject = null;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			mydb.beginTransaction();
			// Stored text that is not valid JSON throws here, which leaves jsonObject null as the
			// result.
			jsonObject = query(mydb);
			mydb.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		return jsonObject;
	}
	
	private JSONObject query(SQLiteDatabase db) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		String[] columns = { "user_login_id", "content" };
		// No ordering is requested; with the key fixed at 1 there is at most one row.
		Cursor cursor = db.query(table, columns, null, null, null, null, null);
		int index = 0;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			// Only the first row is parsed; with no rows, the empty object created above is
			// returned.
			if(index < 1){
				String content = cursor.getString(cursor.getColumnIndex("content"));
				jsonObject = new JSONObject(content);
			}
			index++;
		}
		cursor.close();
		return jsonObject;
	}
}
