/*
 * Checks that open starts OutWebActivity for a result without answering right away, and that the
 * screen loads the given url. With no page history, back closes the screen. An empty url instead
 * answers ERROR with a JSON body carrying success false and "url is null", and no screen is
 * started.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OutWebViewTest extends AppTestCase {

	@Test
	public void opensTheUrlInItsOwnScreen() throws Exception {
		Callback callback = exec("OutWebViewPlugin", "open", "https://example.org/notice");
		// open keeps the callback pending instead of answering.
		assertFalse(callback.answered());
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(OutWebActivity.class.getName(), intent.getComponent().getClassName());

		OutWebActivity screen = Robolectric.buildActivity(OutWebActivity.class, intent).setup().get();
		// The activity's WebView is the only child of its content frame.
		WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.org/notice", shadowOf(webView).getLastLoadedUrl());
		// Only one page was loaded, so back finishes the screen instead of going back.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyUrlIsAnError() throws Exception {
		PluginResult result = exec("OutWebViewPlugin", "open", "").answer();
		assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
		JSONObject message = new JSONObject(result.getMessage());
		assertFalse(message.getBoolean("success"));
		assertEquals("url is null", message.getString("message"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
