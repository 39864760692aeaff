/*
 * Exposes two push actions to JavaScript through static accessors on MainActivity. "deviceToken"
 * returns the device token prefixed with "ANDROID---", and "disable" turns off the push agent. An
 * exception thrown by either is reported as error code 0.
 */
package com.melsanex.wysq.plugin;

import com.melsanex.wysq.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UmengPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		try {
			if ("deviceToken".equals(action)) {
				callbackContext.success("ANDROID---" + MainActivity.getDeviceToken());
			} else if ("disable".equals(action)) {
				MainActivity.getmPushAgent().disable();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(0);
		}
		return result;
	}
}
