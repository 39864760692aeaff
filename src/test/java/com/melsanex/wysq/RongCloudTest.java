/*
 * Checks that init stores the token under user_token and connects as that token's user. Text
 * delivered to that user then reaches the page as a window.userNotify call with its quotes
 * escaped, while delivery to another user fails. An init with no argument answers ERROR with
 * message "0".
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import io.rong.imlib.RongIMServer;
import io.rong.message.TextMessage;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginResult;
import org.junit.Test;

import java.util.function.Supplier;

public class RongCloudTest extends AppTestCase {

	/** Opens the bridge as the page's cordova.js does on load; gives what it then reads from it. */
	private Supplier<String> openPageBridge() {
		WebView webView = (WebView) MainActivity.mainCordovaWebView.getEngine().getView();
		// The prompt's answer, the bridge secret, is stored in this result.
		JsPromptResult secret = new JsPromptResult(r -> { });
		// This is the prompt the page script sends on load; it sets up the bridge and issues the
		// secret that retrieveJsMessages is later called with.
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://localhost/index.html", "", "gap_init:0", secret);
		ExposedJsApi bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
		return () -> {
			try {
				return bridge.retrieveJsMessages(Integer.parseInt(secret.getStringResult()), false);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		};
	}

	@Test
	public void connectsAndPassesTextToThePage() throws Exception {
		Supplier<String> page = openPageBridge();
		// The token is issued for user "42", which makes 43 a different user.
		String token = RongIMServer.issueToken("42");
		exec("InitRongCloudPlugin", "init", token);
		assertEquals(token, activity.getSharedPreferences("user_token", Context.MODE_PRIVATE).getString("user_token_key", null));
		assertFalse(RongIMServer.deliver("43", new TextMessage("not mine")));

		assertTrue(RongIMServer.deliver("42", new TextMessage("水费 \"已\" 缴")));
		// Each quote in the text arrives as \" inside the JS string, written here as \\\" in Java.
		assertTrue(page.get().contains("window.userNotify(\"水费 \\\"已\\\" 缴\")"));
	}

	@Test
	public void badArgumentIsError0() throws Exception {
		PluginResult result = exec("InitRongCloudPlugin", "init").answer();
		assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
		assertEquals("0", result.getMessage());
	}
}
