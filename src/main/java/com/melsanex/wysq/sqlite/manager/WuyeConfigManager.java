/*
 * Stores one JSON document per numeric id in the wuye_config SQLite table, using the plugin,
 * helper and table name held by BaseManager. execute takes the id from args[1] and dispatches on
 * action. query runs on the calling thread and returns synchronously. save and remove are queued
 * on the Cordova thread pool and synchronized on the singleton manager. Every operation first
 * creates the table if it is missing.
 */
package com.melsanex.wysq.sqlite.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuyeConfigManager extends BaseManager {
	/**
	 * A single eager instance, so the lock taken in save and remove is shared by all callers.
	 */
	private static WuyeConfigManager instance = new WuyeConfigManager();

	private WuyeConfigManager() {
		table = "wuye_config";
	}

	public static WuyeConfigManager getInstance() {
		return instance;
	}

	protected void execute(final String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// getLong throws JSONException when args[1] is missing; args[0] is not read here.
		final Long wuye_config_id = args.getLong(1);

		// An unrecognised action sends no callback at all.
		if ("query".equals(action)) {
			JSONObject jsonObject = query(wuye_config_id);
			callbackContext.success(jsonObject);
		} else if ("save".equals(action)) {
			final JSONObject jsonObject = args.getJSONObject(2);
			// The object is stored as its string form, and query parses it back with new
			// JSONObject.
			save(wuye_config_id, jsonObject.toString(), callbackContext);
		} else if ("remove".equals(action)) {
			remove(wuye_config_id, callbackContext);
		}

	}

	private void createTable(SQLiteDatabase db) {
		String createSql = "create table if not exists "
				+ table
				+ "(wuye_config_id INTEGER primary key,content TEXT)";
		db.execSQL(createSql);
	}

	private void remove(final Long wuye_config_id,
			final CallbackContext callbackContext) {
		final WuyeConfigManager manager = this;
		plugin.cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// save and remove lock the same manager, so their transactions run one at a time.
				synchronized (manager) {
					removeRecord(wuye_config_id, callbackContext);
				}
			}
		});
	}

	private void removeRecord(Long wuye_config_id,
			CallbackContext callbackContext) {
		int result = 0;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			mydb.beginTransaction();
			// Reports the deleted row count: 0 when the id is absent, 1 when present, since
			// wuye_config_id is the primary key. Any exception gives -1.
			result = mydb.delete(table, "(wuye_config_id=" + wuye_config_id
					+ ")", null);
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		} finally {
			mydb.endTransaction();
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("success", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent as success even when result is -1, so the caller must read the "success" field.
		callbackContext.success(jo);
	}

	private void save(final Long wuye_config_id, final String content,
			final CallbackContext callbackContext) {
		final WuyeConfigManager manager = this;
		plugin.cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (manager) {
					executeSqlBatch(wuye_config_id, content, callbackContext);
				}
			}
		});
	}

	private void executeSqlBatch(Long wuye_config_id, String content,
			CallbackContext callbackContext) {
		int result = 0;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			String sql = "";
			SQLiteStatement myStatement;
			mydb.beginTransaction();
			String[] columns = { "wuye_config_id", "content" };
			String selection = "(wuye_config_id=" + wuye_config_id + ")";
			Cursor cursor = mydb.query(table, columns, selection, null, null,
					null, null);
			// Existing id updates content, otherwise a new row is inserted; both paths set result
			// to 1.
			if (cursor.getCount() > 0) {
				sql = "update " + table
						+ " set content=? where wuye_config_id=?";
				myStatement = mydb.compileStatement(sql);
				myStatement.bindString(1, content);
				myStatement.bindLong(2, wuye_config_id);
				myStatement.executeInsert();
			} else {
				sql = "insert into "
						+ table
						+ " (wuye_config_id,content) values (?,?)";
				myStatement = mydb.compileStatement(sql);
				myStatement.bindLong(1, wuye_config_id);
				myStatement.bindString(2, content);
				myStatement.executeInsert();
			}
			cursor.close();
			result = 1;
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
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

	private JSONObject query(Long wuye_config_id) {
		JSONObject jsonObject = null;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			mydb.beginTransaction();
			// Returns null when the stored content is not valid JSON, because the exception is
			// caught here.
			jsonObject = query(mydb, wuye_config_id);
			mydb.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		return jsonObject;
	}

	private JSONObject query(SQLiteDatabase db, Long wuye_config_id)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		String[] columns = { "wuye_config_id", "content" };
		String selection = "(wuye_config_id=" + wuye_config_id + ")";
		Cursor cursor = db.query(table, columns, selection, null, null, null,
				null);
		// With no matching row the loop never runs and an empty JSON object is returned.
		cursor.moveToFirst();
		int index = 0;
		String content;
		while (!cursor.isAfterLast()) {
			// Only the first row is used; the primary key allows at most one.
			if (index < 1) {
				jsonObject.put("wuye_config_id", cursor.getLong(cursor
						.getColumnIndex("wuye_config_id")));
				content = cursor.getString(cursor.getColumnIndex("content"));
				// The parsed content replaces the object built above, so the caller gets the
				// stored document itself.
				jsonObject = new JSONObject(content);
			}
			index++;
			cursor.moveToNext();
		}
		cursor.close();
		return jsonObject;
	}

}
