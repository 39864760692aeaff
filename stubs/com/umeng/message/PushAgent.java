/*
 * Stand-in for the Umeng push SDK's PushAgent, playing the push service on this device: enabling
 * registers the device once and keeps its token; both the token and the on/off state are kept in
 * the app's preferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

	private final SharedPreferences prefs;

	private PushAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("umeng_push",
				Context.MODE_PRIVATE);
	}

	/** Every agent of an app shares its state through the preferences. */
	public static PushAgent getInstance(Context context) {
		// A new agent is built on every call, whereas Umeng's getInstance hands out one shared
		// instance.
		return new PushAgent(context);
	}

	public void enable() {
		SharedPreferences.Editor editor = prefs.edit().putBoolean("enabled", true);
		if (!prefs.contains("device_token")) {
			editor.putString("device_token", UUID.randomUUID().toString().replace("-", ""));
		}
		editor.commit();
	}

	public void disable() {
		prefs.edit().putBoolean("enabled", false).commit();
	}

	public String getRegistrationId() {
		return prefs.getString("device_token", "");
	}
}
