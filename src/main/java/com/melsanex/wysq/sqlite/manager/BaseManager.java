/*
 * Base class for the SQLite table managers. The public execute stores the plugin and database
 * helper in fields, then hands the action to the subclass's execute, which reads those fields,
 * including from background tasks it queues.
 */
package com.melsanex.wysq.sqlite.manager;

import com.melsanex.wysq.plugin.MySQLiteHelper;
import com.melsanex.wysq.plugin.SQLitePlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseManager {

	protected SQLitePlugin plugin = null;
	protected MySQLiteHelper myHelper = null;
	/**
	 * Each subclass sets this to its table name in its constructor.
	 */
	protected String table = null;

	public void execute(SQLitePlugin plugin, MySQLiteHelper myHelper, String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.plugin = plugin;
		this.myHelper = myHelper;
		this.execute(action, args, callbackContext);
	}

	protected abstract void execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException;
}
