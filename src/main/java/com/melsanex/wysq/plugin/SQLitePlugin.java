/*
 * Cordova plugin that routes database calls by table name. The first argument picks a manager
 * singleton, which receives the action, the full argument array, the callback and one lazily
 * created helper for the wuye.db file at version 1.
 */
package com.melsanex.wysq.plugin;

import com.melsanex.wysq.sqlite.manager.ChatHistoryManager;
import com.melsanex.wysq.sqlite.manager.UserLoginManager;
import com.melsanex.wysq.sqlite.manager.WuyeConfigManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SQLitePlugin extends CordovaPlugin {

	private MySQLiteHelper myHelper = null;

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		boolean flag = false;

		try {
			init();
			String tablename = data.getString(0);
			if ("chat_history".equals(tablename)) {
				ChatHistoryManager.getInstance().execute(this,
						myHelper, action, data, callbackContext);
			}else if ("user_login".equals(tablename)) {
				UserLoginManager.getInstance().execute(this, myHelper,
						action, data, callbackContext);
			}else if ("wuye_config".equals(tablename)) {
				WuyeConfigManager.getInstance().execute(this, myHelper,
						action, data, callbackContext);
			} 
			// A table name outside the three known ones still returns true without answering the
			// callback. Only an exception makes execute return false.
			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;

	}

	/**
	 * Creates the helper once per plugin instance, and later calls reuse it.
	 */
	private void init() {
		if (myHelper == null) {
			myHelper = new MySQLiteHelper(cordova.getActivity(), "wuye.db",
					null, 1);
		}
	}

}
