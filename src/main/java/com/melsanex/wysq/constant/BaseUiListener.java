/*
 * Bridges the share SDK's IUiListener callbacks to a Cordova callback. Completion reports success,
 * and both cancel and error report failure. Each outcome writes a success flag and a status string
 * into one JSON object, then sends it through the callback context given to the constructor.
 */
package com.melsanex.wysq.constant;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

	private JSONObject result = new JSONObject();
	private CallbackContext callbackContext;

	public BaseUiListener(CallbackContext callbackContext) {
		super();
		this.callbackContext = callbackContext;
	}

	@Override
	public void onCancel() {
		Log.d("TencentShare", "onCancel");
		error(false, "onCancel");
	}

	@Override
	public void onComplete(Object response) {
		Log.d("TencentShare", "onComplete");
		success(true, "onComplete");
	}

	@Override
	public void onError(UiError uiError) {
		Log.d("TencentShare", "onError");
		error(false, "onError");
	}

	/**
	 * Both keys are put into the same result object on every call, so a second outcome overwrites
	 * them rather than adding keys.
	 */
	private void success(Boolean succ, String message) {
		try {
			result.put("success", succ);
			result.put("status", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackContext.success(result);
	}

	private void error(Boolean succ, String message) {
		try {
			result.put("success", succ);
			result.put("status", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For example, a cancel delivers {success:false, status:"onCancel"} through the failure
		// channel.
		callbackContext.error(result);
	}

}
