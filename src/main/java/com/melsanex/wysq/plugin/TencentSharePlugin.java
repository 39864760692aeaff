/*
 * Cordova plugin that shares a link to QQ or Qzone through the Tencent SDK. execute reads appid,
 * title, summary, target_url and image_url from the first argument, creates a fresh SDK instance,
 * and posts the share call to the SDK's main handler. The outcome reaches JavaScript through an
 * inner listener that answers the stored callback. onActivityResult hands activity results on to
 * the SDK instance.
 */
package com.melsanex.wysq.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentSharePlugin extends CordovaPlugin {

	private Tencent mTencent = null;

	/**
	 * Overwritten by every execute call; the share methods receive these values as parameters.
	 */
	private String appid, title, summary, target_url, image_url;

	/**
	 * One listener per share target, reused across calls. Each share swaps in the new callback
	 * before posting.
	 */
	BaseUiListener qqShareListener = new BaseUiListener();
	BaseUiListener qZoneShareListener = new BaseUiListener();

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		try {
			Context context = cordova.getActivity().getApplicationContext();
			// All five keys are required. getString throws if any of them is missing, which leads
			// to the ERROR result in the catch block.
			JSONObject arg_object = data.getJSONObject(0);
			appid = arg_object.getString("appid");
			title = arg_object.getString("title");
			summary = arg_object.getString("summary");
			target_url = arg_object.getString("target_url");
			image_url = arg_object.getString("image_url");
			// A new SDK instance is created on every call and replaces the field that the posted
			// runnables read.
			mTencent = Tencent.createInstance(appid, context);
			// The share screen's result reaches onActivityResult only through Cordova's callback.
			cordova.setActivityResultCallback(this);

			if (action.equals("qqShare")) { // QQ分享
				sharetoQQ(title, summary, target_url, image_url, callbackContext);
				return true;
			} else if (action.equals("qzoneShare")) { // QQ空间分享
				sharetoQzone(title, summary, target_url, image_url,
						callbackContext);
				return true;
			}
			// Any action other than the two share actions gets an ERROR result and a false return.
			PluginResult result = new PluginResult(PluginResult.Status.ERROR);
			callbackContext.sendPluginResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Protonet", "JSON Exception Plugin... :(");
			// 处理异常需要返回错误码。
			PluginResult result = new PluginResult(PluginResult.Status.ERROR);
			callbackContext.sendPluginResult(result);
		}
		return false;
	}

	public void sharetoQQ(String title, String summary, String target_url,
			String image_url, CallbackContext callbackContext) {
		final Bundle params = new Bundle();
		params.clear();
		// Both share types send req_type 1 and cflag 2. Qzone differs only in sending the image
		// URL as a one-item list.
		params.putInt("req_type", 1);
		params.putInt("cflag", 2);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", target_url);
		params.putString("imageUrl", image_url);
		doShareToQQ(params, callbackContext);
	}

	private void doShareToQQ(final Bundle params, CallbackContext callbackContext) {
		qqShareListener.setCallbackContext(callbackContext);
		// The share call is deferred to the handler from ThreadManager.getMainHandler. mTencent is
		// read when the runnable runs, so it uses whatever instance the latest execute set.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(cordova.getActivity(), params, qqShareListener);
				}
			}
		});
	}

	public void sharetoQzone(String title, String summary, String target_url,
			String image_url, CallbackContext callbackContext) {
		final Bundle params = new Bundle();
		params.clear();
		params.putInt("req_type", 1);
		params.putInt("cflag", 2);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", target_url);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(image_url);
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(params, callbackContext);
	}

	private void doShareToQzone(final Bundle params, CallbackContext callbackContext) {
		qZoneShareListener.setCallbackContext(callbackContext);
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQzone(cordova.getActivity(), params, qZoneShareListener);
				}
			}
		});
	}

	/**
	 * Inner listener that turns SDK outcomes into a JSON reply. Completion calls success, while
	 * cancel and error call error, each sending the keys success and status.
	 */
	public class BaseUiListener implements IUiListener {
		/**
		 * One result object per listener, reused across shares, with both keys overwritten each
		 * time.
		 */
		private JSONObject result = new JSONObject();
		private CallbackContext callbackContext;

		public BaseUiListener() {
		}

		/**
		 * The no-argument constructor leaves callbackContext null, so setCallbackContext must run
		 * before any outcome arrives.
		 */
		public BaseUiListener(CallbackContext callbackContext) {
			super();
			this.callbackContext = callbackContext;
		}

		public void setCallbackContext(CallbackContext callbackContext) {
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
		 * For example, onComplete sends {success:true, status:"onComplete"}.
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
			callbackContext.error(result);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK receives results only after the first execute has created an instance.
		if (null != mTencent) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
