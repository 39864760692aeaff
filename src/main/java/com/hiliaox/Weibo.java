/*
 * Creates the Weibo share API from the given appkey, registers it, leaves the page's callback open
 * and asks the Weibo client to post the text. Both statics are replaced on every share, so a later
 * answer always goes to the callback of the most recent share.
 */
package com.hiliaox;

import android.util.Log;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares a text message of title, summary and link to Weibo ("share"). The result comes back
 * through WeiboCallbackActivity, which answers currentContext.
 */
public class Weibo extends CordovaPlugin {

	public static IWeiboShareAPI mWeiboShareAPI;

	public static CallbackContext currentContext;

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		try {
			// All four keys are read before the action is checked, so any action with a key
			// missing ends in the catch below and answers ERROR.
			JSONObject arg_object = data.getJSONObject(0);
			String appkey = arg_object.getString("appkey");
			String title = arg_object.getString("title");
			String summary = arg_object.getString("summary");
			String target_url = arg_object.getString("target_url");
			if (action.equals("share")) {
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(cordova.getActivity(), appkey);
				mWeiboShareAPI.registerApp();
				currentContext = callbackContext;
				// NO_RESULT with keep-callback tells Cordova the callback stays open, so the
				// answer sent later through currentContext can still reach the page.
				PluginResult pending = new PluginResult(PluginResult.Status.NO_RESULT);
				pending.setKeepCallback(true);
				callbackContext.sendPluginResult(pending);

				TextObject textObject = new TextObject();
				// The three fields are joined by single spaces; title "A", summary "B" and url "u"
				// give "A B u".
				textObject.text = title + " " + summary + " " + target_url;
				WeiboMultiMessage message = new WeiboMultiMessage();
				message.textObject = textObject;
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds serves as the request's transaction id.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = message;
				mWeiboShareAPI.sendRequest(cordova.getActivity(), request);
				return true;
			}
			// Any other action answers ERROR and returns false.
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
		} catch (JSONException e) {
			Log.e("Weibo", "bad share arguments", e);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
		}
		return false;
	}
}
