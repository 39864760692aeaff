/*
 * Answers two JavaScript actions for a Cordova app. "wifi" reports the SSID of the connected
 * network, and "check-update" passes a version number and download URL to UpdateAppManager.
 * execute picks the branch by action name. getWifi sends its result or its failure as a JSON
 * object that carries a boolean "success" field.
 */
package com.melsanex.wysq.plugin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.melsanex.util.UpdateAppManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolsPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		if ("wifi".equals(action)) {
			getWifi(callbackContext);
		} else if ("check-update".equals(action)) {
			JSONObject json = args.getJSONObject(0);
			int version = json.getInt("version");
			String downloadUrl = json.getString("url");
			// This branch never calls callbackContext; the update check is left to an
			// UpdateAppManager built on the current activity.
			Context context = cordova.getActivity();
			UpdateAppManager updateManager = new UpdateAppManager(context);
			updateManager.checkUpdateInfo(version, downloadUrl);
		} else {
			// Returning false tells Cordova that the action is unknown.
			result = false;
		}
		return result;
	}

	private void getWifi(CallbackContext callbackContext) throws JSONException {
		JSONObject json = new JSONObject();
		WifiManager wifiManager = (WifiManager) cordova.getActivity().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Android reports a network id of -1 when Wi-Fi is on but no network is joined, so
			// that case is handled the same as missing connection info.
			if (wifiInfo == null || wifiInfo.getNetworkId() <= -1) {
				json.put("success", false);
				json.put("msg", "Is not connect any wifi!");
				callbackContext.error(json);
			} else {
				json.put("success", true);
				String ssid = wifiInfo.getSSID();
				if (!TextUtils.isEmpty(ssid)) {
					// Android wraps the SSID in double quotes when it decodes as UTF-8. For
					// example, "\"Home\"" becomes Home after both strips, and an unquoted name
					// passes through unchanged.
					if (ssid.startsWith("\"")) {
						ssid = ssid.substring(1);
					}
					if (ssid.endsWith("\"")) {
						ssid = ssid.substring(0, ssid.length() - 1);
					}
				}
				json.put("wifi", ssid);
				callbackContext.success(json);
			}
		} else {
			json.put("success", false);
			json.put("msg", "Wifi is not enable!");
			callbackContext.error(json);
		}
	}
}
