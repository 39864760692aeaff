/*
 * Cordova plugin that takes a token from the first argument and saves it to private preferences.
 * It then logs out any current RongIM session, connects with the token, and registers
 * RongCloudEvent as the message listener. The action name is not checked.
 */
package com.melsanex.wysq.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsanex.wysq.event.RongCloudEvent;

import io.rong.imlib.RongIMClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class InitRongCloudPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		boolean flag = false;
		try {
			String token = data.getString(0);
			reConnect(token);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing first argument, sends error code 0 and makes execute
			// return false.
			callbackContext.error(0);
		}
		return flag;
	}

	private void reConnect(String token) {
		SharedPreferences sp = cordova.getActivity().getSharedPreferences(
				"user_token", Context.MODE_PRIVATE);
		// commit writes synchronously, so the token is stored before the connect begins.
		sp.edit().putString("user_token_key", token).commit();

		if (RongIMClient.getInstance() != null)
			RongIMClient.getInstance().logout();
		// Connection outcomes are only printed to standard output and never reach the Cordova
		// callback.
		RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
				System.out.println("------onTokenIncorrect---------");
			}

			@Override
			public void onSuccess(String userId) {
				System.out.println("userId:" + userId);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				System.out.println(errorCode.getMessage());
			}
		});
		RongIMClient.setOnReceiveMessageListener(RongCloudEvent.getInstance());
	}

}
