/*
 * Stand-in for the Tencent open SDK (served nowhere), playing the QQ client: a share starts QQ's
 * share screen for a result with the given parameters, and that screen's result answers the
 * share's listener. Only the members the app calls.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Tencent {

	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;

	private final String appId;

	private IUiListener shareListener;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * The context is ignored and each call builds a new instance, whereas the Tencent SDK's
	 * createInstance returns a shared instance for the same app id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QZONE_SHARE);
	}

	private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
		if (TextUtils.isEmpty(params.getString("targetUrl"))
				|| TextUtils.isEmpty(params.getString("title"))) {
			listener.onError(new UiError(-6, "title and targetUrl are required", null));
			return;
		}
		shareListener = listener;
		Intent intent = new Intent("com.tencent.mobileqq.action.SHARE");
		intent.setPackage("com.tencent.mobileqq");
		intent.putExtras(params);
		intent.putExtra("appid", appId);
		activity.startActivityForResult(intent, requestCode);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)
				|| shareListener == null) {
			return false;
		}
		IUiListener listener = shareListener;
		shareListener = null;
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(data);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onError(new UiError(resultCode, "share failed", null));
		}
		return true;
	}
}
