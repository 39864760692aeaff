/*
 * Cordova launch activity that loads launchUrl, publishes its web view through a static field and
 * switches Umeng push on. The PushAgent is kept in a static for later lookup.
 */
package com.melsanex.wysq;

import android.os.Bundle;

import com.umeng.message.PushAgent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * Starts the app: loads the launch page with its plugins and turns push on.
 */
public class MainActivity extends CordovaActivity {

	/** The page's web view; RongCloudEvent writes incoming messages to it. */
	public static CordovaWebView mainCordovaWebView;

	private static PushAgent mPushAgent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
		mainCordovaWebView = appView;
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
	}

	public static PushAgent getmPushAgent() {
		return mPushAgent;
	}

	/**
	 * mPushAgent is set only in onCreate, so this needs an activity created first.
	 */
	public static String getDeviceToken() {
		return mPushAgent.getRegistrationId();
	}
}
