/*
 * Drives the SQLitePlugin's table actions and checks the counts and JSON they answer. Every call
 * must succeed at the plugin level, so outcomes show only through the success field or the rows
 * returned. chat_history is keyed by the local user and a peer, user_login holds one row, and
 * wuye_config is keyed by an id.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SQLiteStoreTest extends AppTestCase {

	/**
	 * A message that starts with a bracket is a JSON array, as group answers, and is wrapped under
	 * list so every test reads an object.
	 */
	private JSONObject answer(String action, Object... args) throws Exception {
		PluginResult result = exec("SQLitePlugin", action, args).answer();
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		return result.getMessage().startsWith("[") ? new JSONObject().put("list", new JSONArray(result.getMessage()))
				: new JSONObject(result.getMessage());
	}

	private static JSONObject chat(String chatId, String content) throws Exception {
		// Appending the chat id gives each message its own create_time, e.g. chat 10 gets
		// 170000000010.
		return new JSONObject().put("chat_id", chatId).put("content", content).put("create_time", "1700000000" + chatId);
	}

	@Test
	public void chatHistory() throws Exception {
		JSONObject fromPeer = new JSONObject().put("sender_id", "9").put("user_name", "Nine").put("icon", "n.png").put("sex", "1")
				.put("chatList", new JSONArray().put(chat("1", "hi")).put(chat("2", "there")));
		// The argument after the table is the local user, 7; success counts the two messages
		// stored from peer 9.
		assertEquals(2, answer("insert", "chat_history", "7", fromPeer).getInt("success"));
		JSONObject toPeer = new JSONObject().put("sender_id", "7").put("user_name", "Seven")
				.put("receiver_user_name", "Nine").put("receiver_icon", "n.png").put("receiver_sex", "1")
				.put("chatList", new JSONArray().put(chat("10", "yo")));
		assertEquals(1, answer("insert", "chat_history", "9", toPeer).getInt("success"));

		// Messages in both directions fold into one group for user 7, carrying the peer's name and
		// the last inserted content.
		JSONArray groups = answer("group", "chat_history", "7").getJSONArray("list");
		assertEquals(1, groups.length());
		JSONObject group = groups.getJSONObject(0);
		assertEquals(9, group.getLong("sender_id"));
		assertEquals(7, group.getLong("receiver_id"));
		assertEquals("Nine", group.getString("user_name"));
		assertEquals("yo", group.getString("content"));

		JSONObject history = answer("select", "chat_history", "7", "9");
		assertEquals(9, history.getLong("sender_id"));
		assertEquals("Nine", history.getString("user_name"));
		assertEquals("n.png", history.getString("icon"));
		assertEquals(3, history.getJSONArray("chatList").length());
		assertEquals("yo", history.getJSONArray("chatList").getJSONObject(2).getString("content"));

		JSONObject again = new JSONObject().put("sender_id", "9")
				.put("chatList", new JSONArray().put(chat("4", "new")).put(chat("1", "dup")));
		// Chat 1 is already stored, and since the count stays 3, chat 4 was refused too: the whole
		// batch fails with -1.
		assertEquals(-1, answer("insert", "chat_history", "7", again).getInt("success"));
		assertEquals(3, answer("select", "chat_history", "7", "9").getJSONArray("chatList").length());

		assertEquals(3, answer("remove", "chat_history", "7", "9").getInt("success"));
		assertEquals(0, answer("group", "chat_history", "7").getJSONArray("list").length());
	}

	@Test
	public void userLogin() throws Exception {
		JSONObject login = new JSONObject().put("user_id", 7).put("token", "abc");
		assertEquals(1, answer("insert", "user_login", login).getInt("success"));
		assertEquals(login.toString(), answer("select", "user_login").toString());
		// A second insert is refused with -1 while a login row exists.
		assertEquals(-1, answer("insert", "user_login", login).getInt("success"));
		assertEquals(1, answer("remove", "user_login").getInt("success"));
		assertEquals("{}", answer("select", "user_login").toString());
	}

	@Test
	public void wuyeConfig() throws Exception {
		assertEquals(1, answer("save", "wuye_config", 5, new JSONObject().put("name", "first")).getInt("success"));
		assertEquals(1, answer("save", "wuye_config", 5, new JSONObject().put("name", "second")).getInt("success"));
		// Opens the file directly to count rows: two saves for id 5 must leave one.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("wuye.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "wuye_config"));
		db.close();
		assertEquals("second", answer("query", "wuye_config", 5).getString("name"));
		assertEquals(1, answer("remove", "wuye_config", 5).getInt("success"));
		// Nothing is left for id 5, so a second remove answers 0.
		assertEquals(0, answer("remove", "wuye_config", 5).getInt("success"));
	}
}
