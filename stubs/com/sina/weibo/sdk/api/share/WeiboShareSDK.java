/*
 * Stand-in for the old Weibo share SDK (the one on Maven Central has another API), playing the
 * Weibo client: sendRequest starts the client's share screen with the message; the client answers
 * by starting the app's callback screen (action com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY)
 * with the result code in EXTRA_ERRCODE, which handleWeiboResponse reads for the handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static final String ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
	public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	public static final String EXTRA_TRANSACTION = "_weibo_transaction";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			private boolean registered;

			@Override
			public boolean registerApp() {
				// Registration succeeds on any non-empty key here, with no check for an installed
				// Weibo client, which the Weibo SDK's registerApp makes before registering.
				registered = appKey != null && appKey.length() > 0;
				return registered;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				if (!registered) {
					return false;
				}
				Intent intent = new Intent(ACTION_WEIBO_ACTIVITY);
				intent.setPackage("com.sina.weibo");
				intent.putExtra("_weibo_appKey", appKey);
				intent.putExtra("_weibo_appPackage", context.getPackageName());
				intent.putExtra(EXTRA_TRANSACTION, request.transaction);
				intent.putExtra("_weibo_message_text", request.multiMessage.textObject.text);
				activity.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResponse baseResponse = new BaseResponse();
				baseResponse.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
				response.onResponse(baseResponse);
				return true;
			}
		};
	}
}
