/*
 * Stores and reads chat messages in the chat_history table through one process-wide instance.
 * execute reads the user id from args[1] and dispatches on the action: "group" returns the newest
 * message of each conversation, "select" returns one conversation, "insert" stores a batch and
 * "remove" deletes a conversation. Reads run on the caller's thread and answer through the
 * callback at once. Inserts and removes are queued on the Cordova thread pool and serialised by
 * locking on the singleton. Every path first creates the table if it is missing.
 */
package com.melsanex.wysq.sqlite.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryManager extends BaseManager {

	/**
	 * This is the single shared instance; each call through BaseManager.execute overwrites its
	 * plugin and myHelper fields.
	 */
	private static ChatHistoryManager instance = new ChatHistoryManager();

	private ChatHistoryManager() {
		table = "chat_history";
	}

	public static ChatHistoryManager getInstance() {
		return instance;
	}

	@Override
	protected void execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		String user_id = args.getString(1);
		if ("group".equals(action)) {
			// The same id fills all three placeholders of the grouped query: one inside a column
			// expression and two in the where clause.
			JSONArray jsonArray = groupQuery(user_id,user_id,user_id);
			callbackContext.success(jsonArray);
		} else if ("select".equals(action)) {
			String sender_id = args.getString(2);
			// user_id is passed once for parsing and then as four bind values, so the selection
			// matches messages from sender_id to the user and from the user to sender_id.
			JSONObject jsonObject = query(user_id,user_id,sender_id,sender_id,user_id);
			callbackContext.success(jsonObject);
		} else if ("insert".equals(action)) {
			JSONObject jsonObject = args.getJSONObject(2);
			/*
			 * json holds "chatList" (entries with chat_id, content, pic_url,
			 * sound_url, create_time) and the sender's sender_id, user_name,
			 * icon and sex.
			 */
			insert(user_id, jsonObject, callbackContext);
		}else if("remove".equals(action)){
			String sender_id = args.getString(2);
			remove(callbackContext,user_id,sender_id,sender_id,user_id);
		}
	}

	private void createTable(SQLiteDatabase db){
		// chat_id is TEXT and the primary key, so inserting a chat_id that is already stored
		// fails. The receiver_* columns keep the receiver's profile beside the sender's, so either
		// side of a conversation can be shown.
		String createSql = "create table if not exists " + table + "(" +
				"chat_id TEXT primary key," +
				"sender_id TEXT," +
				"receiver_id TEXT," +
				"content TEXT," +
				"pic_url TEXT," +
				"sound_url TEXT," +
				"create_time TEXT," +
				"user_name TEXT," +
				"icon TEXT," +
				"sex VARCHAR," +
				"receiver_user_name TEXT," +
				"receiver_icon TEXT," +
				"receiver_sex VARCHAR)";
		db.execSQL(createSql);
	}
	
	private void remove(final CallbackContext callbackContext,final String... args){
		final ChatHistoryManager manager = this;
		// The result is sent from a pool thread after execute has returned. Locking on the
		// singleton keeps this delete from overlapping an insert.
		plugin.cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				synchronized (manager) {
					manager.removeRecord(callbackContext,args);
				}
			}
		});
	}
	
	private void removeRecord(CallbackContext callbackContext,
			String... args) {
		int result = -1;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			mydb.beginTransaction();
			
			// The args are user, other, other, user, so messages in both directions between the
			// two ids are deleted. The number of deleted rows becomes the result.
			result = mydb.delete(table, "(receiver_id=? and sender_id=?) or (receiver_id=? and sender_id=?)", args);
			
			mydb.setTransactionSuccessful();
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		
		JSONObject jo = new JSONObject();
		try {
			// The count, or -1 after any failure, is sent through success, so the caller must
			// check the value instead of waiting for an error callback.
			jo.put("success", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(jo);
	}
	
	private void insert(final String receive_id, final JSONObject json,
			final CallbackContext callbackContext) {
		final ChatHistoryManager manager = this;
		plugin.cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				synchronized (manager) {
					manager.executeSqlBatch(receive_id, json, callbackContext);
				}
			}
		});
	}

	/**
	 * 插入记录
	 */
	private void executeSqlBatch(String receive_id, JSONObject jsonObject,
			CallbackContext callbackContext) {
		int result = -1;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			// Nothing is committed unless every entry is inserted. A missing chat_id, content or
			// create_time, or a chat_id already stored, throws before setTransactionSuccessful, so
			// the whole batch rolls back and the result is -1.
			mydb.beginTransaction();
			JSONArray chatList = jsonObject.getJSONArray("chatList");
			int len = chatList.length();
			for (int count = 0; count < len; count++) {
				JSONObject json = chatList.getJSONObject(count);
				// Per-message values come from each chatList entry, and the sender profile comes
				// from the outer object. Optional fields are stored as empty strings when absent.
				String sql = "insert into chat_history (chat_id,sender_id,receiver_id,content,pic_url,sound_url,create_time,user_name,icon,sex,receiver_user_name,receiver_icon,receiver_sex) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
				SQLiteStatement myStatement = mydb.compileStatement(sql);
				myStatement.bindString(1, json.getString("chat_id"));
				myStatement.bindString(2, jsonObject.getString("sender_id"));
				myStatement.bindString(3, receive_id);
				myStatement.bindString(4, json.getString("content"));
				myStatement.bindString(5,
						json.has("pic_url") ? json.getString("pic_url") : "");
				myStatement.bindString(6,
						json.has("sound_url") ? json.getString("sound_url")
								: "");
				myStatement.bindString(7, json.getString("create_time"));
				myStatement.bindString(8, jsonObject.has("user_name") ? jsonObject.getString("user_name") : "");
				myStatement.bindString(9, jsonObject.has("icon") ? jsonObject.getString("icon") : "");
				myStatement.bindString(10, jsonObject.has("sex") ? jsonObject.getString("sex") : "");
				myStatement.bindString(11, jsonObject.has("receiver_user_name") ? jsonObject.getString("receiver_user_name") : "");
				myStatement.bindString(12, jsonObject.has("receiver_icon") ? jsonObject.getString("receiver_icon") : "");
				myStatement.bindString(13, jsonObject.has("receiver_sex") ? jsonObject.getString("receiver_sex") : "");
				myStatement.executeInsert();
			}
			// For example, a chatList of three entries reports success 3, and an empty list
			// inserts nothing and reports 0.
			result = len;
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
	 * 查询聊天记录
	 */
	private JSONObject query(String user_id, String... args) {
		JSONObject jsonObject = null;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			// The read follows createTable, so a first call on a fresh database returns an empty
			// result instead of failing on a missing table. A JSONException leaves jsonObject
			// null, and null is then what the callback receives.
			mydb.beginTransaction();
			jsonObject = queryChatHistory(mydb,user_id,args);
			mydb.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		return jsonObject;
	}
	
	private JSONObject queryChatHistory(SQLiteDatabase db,String user_id,
			String[] selectionArgs) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		String[] columns = { "chat_id", "sender_id", "receiver_id",
				"content", "pic_url", "sound_url", "create_time",
				"user_name", "icon", "sex", "receiver_user_name","receiver_icon","receiver_sex"};
		String selection = "(receiver_id=? and sender_id=?) or (receiver_id=? and sender_id=?)";
		// chat_id is TEXT, so it is cast for ordering; compared as text, "10" would sort before
		// "9".
		String orderBy = "cast(chat_id as integer) asc";
		Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
		JSONArray jsonArray = new JSONArray();
		// user_id must be numeric text, because it is compared with the id columns read as longs.
		long item_id = Long.valueOf(user_id);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			JSONObject json = new JSONObject();
			json.put("chat_id", cursor.getLong(cursor.getColumnIndex("chat_id")));
			json.put("receiver_id", cursor.getLong(cursor.getColumnIndex("receiver_id")));
			json.put("content", cursor.getString(cursor.getColumnIndex("content")));
			json.put("pic_url", cursor.getString(cursor.getColumnIndex("pic_url")));
			json.put("sound_url", cursor.getString(cursor.getColumnIndex("sound_url")));
			json.put("create_time", cursor.getLong(cursor.getColumnIndex("create_time")));
			// Only the first row fills the header, which describes the other party. When the user
			// received that message, the header comes from the sender columns; when the user sent
			// it, it comes from the receiver_* columns. For example, user 5 and a row with sender
			// 7 and receiver 5 give sender_id 7 and the user_name column.
			if (!jsonObject.has("sender_id")) {
				long sender_id = cursor.getLong(cursor.getColumnIndex("sender_id"));
				long receiver_id = cursor.getLong(cursor.getColumnIndex("receiver_id"));
				if (receiver_id == item_id) {
					jsonObject.put("sender_id", sender_id);
					jsonObject.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
					jsonObject.put("icon", cursor.getString(cursor.getColumnIndex("icon")));
					jsonObject.put("sex", cursor.getString(cursor.getColumnIndex("sex")));
				} else if (sender_id == item_id) {
					jsonObject.put("sender_id", receiver_id);
					jsonObject.put("user_name", cursor.getString(cursor.getColumnIndex("receiver_user_name")));
					jsonObject.put("icon", cursor.getString(cursor.getColumnIndex("receiver_icon")));
					jsonObject.put("sex", cursor.getString(cursor.getColumnIndex("receiver_sex")));
				}
			}
			jsonArray.put(json);
		}
		// With no matching rows, the result is an empty object without chatList.
		if (jsonArray.length() > 0) {
			jsonObject.put("chatList", jsonArray);
		}
		cursor.close();
		return jsonObject;
	}

	/**
	 * 查询聊天列表
	 */
	private JSONArray groupQuery(String... args) {
		JSONArray jsonArray = null;
		SQLiteDatabase mydb = myHelper.getWritableDatabase();
		try {
			createTable(mydb);
			mydb.beginTransaction();
			jsonArray = groupQueryChatHistory(table,mydb,args);
			mydb.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			mydb.endTransaction();
		}
		return jsonArray;
	}
	
	private JSONArray groupQueryChatHistory(String table,SQLiteDatabase db, String[] selectionArgs) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		// SQLite returns the other plain columns from the row that holds the max chat_id, so each
		// group yields that conversation's latest message.
		String[] columns = { " max(cast(chat_id as integer)) chat_id", "sender_id", "receiver_id", "content", "pic_url",
				"sound_url", "create_time", "user_name", "icon", "sex", "receiver_user_name","receiver_icon","receiver_sex",
				"(case when sender_id=? then sender_id||'_'||receiver_id else receiver_id||'_'||sender_id end) sender_receiver" };
		String selection = "receiver_id=? or sender_id=?";
		String orderBy = "chat_id asc";
		String groupBy = "sender_receiver";
		long item_id = Long.valueOf(selectionArgs[0]);
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, null, orderBy);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			JSONObject json = new JSONObject();
			json.put("chat_id", cursor.getLong(cursor.getColumnIndex("chat_id")));
			json.put("content", cursor.getString(cursor.getColumnIndex("content")));
			json.put("pic_url", cursor.getString(cursor.getColumnIndex("pic_url")));
			json.put("sound_url", cursor.getString(cursor.getColumnIndex("sound_url")));
			json.put("create_time", cursor.getLong(cursor.getColumnIndex("create_time")));
			long sender_id = cursor.getLong(cursor.getColumnIndex("sender_id"));
			long receiver_id = cursor.getLong(cursor.getColumnIndex("receiver_id"));
			// Each entry is turned so that sender_id is the other party and receiver_id is the
			// user, with the other party's profile. For example, user 5 sending to 7 yields
			// sender_id 7, receiver_id 5 and the receiver_* profile.
			if (item_id == sender_id) {
				json.put("receiver_id", sender_id);
				json.put("sender_id", receiver_id);
				json.put("user_name", cursor.getString(cursor.getColumnIndex("receiver_user_name")));
				json.put("icon", cursor.getString(cursor.getColumnIndex("receiver_icon")));
				json.put("sex", cursor.getString(cursor.getColumnIndex("receiver_sex")));
			} else {
				json.put("receiver_id", receiver_id);
				json.put("sender_id", sender_id);
				json.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
				json.put("icon", cursor.getString(cursor.getColumnIndex("icon")));
				json.put("sex", cursor.getString(cursor.getColumnIndex("sex")));
			}
			jsonArray.put(json);
		}
		cursor.close();
		return jsonArray;
	}
}
