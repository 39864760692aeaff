/*
 * Runs QQ and Qzone shares through the TencentSharePlugin against the Tencent class, which here
 * starts QQ's share screen for a result. Each test reads the started intent, answers it through
 * Robolectric, and checks the status word the plugin sends back: RESULT_OK gives onComplete,
 * RESULT_CANCELED onCancel and any other code onError.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

public class TencentShareTest extends AppTestCase {

	private static JSONObject share() throws Exception {
		return new JSONObject().put("appid", "1104").put("title", "Notice").put("summary", "Water off")
				.put("target_url", "https://example.org/n/1").put("image_url", "https://example.org/n/1.png");
	}

	private Intent shareScreen() {
		// The main looper is idled first so that a screen start posted to it has run before the
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void qqShareCompletes() throws Exception {
		Callback callback = exec("TencentSharePlugin", "qqShare", share());
		Intent qq = shareScreen();
		assertEquals(1, qq.getIntExtra("req_type", 0));
		assertEquals("Notice", qq.getStringExtra("title"));
		assertEquals("Water off", qq.getStringExtra("summary"));
		assertEquals("https://example.org/n/1", qq.getStringExtra("targetUrl"));
		assertEquals("https://example.org/n/1.png", qq.getStringExtra("imageUrl"));

		shadowOf(activity).receiveResult(qq, Activity.RESULT_OK, new Intent());
		PluginResult result = callback.answer();
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		assertEquals("{\"success\":true,\"status\":\"onComplete\"}", result.getMessage());
	}

	@Test
	public void qzoneShareCancelled() throws Exception {
		Callback callback = exec("TencentSharePlugin", "qzoneShare", share());
		Intent qzone = shareScreen();
		// Qzone takes its image as a list of URLs rather than a single string.
		assertEquals(Collections.singletonList("https://example.org/n/1.png"), qzone.getStringArrayListExtra("imageUrl"));

		shadowOf(activity).receiveResult(qzone, Activity.RESULT_CANCELED, null);
		PluginResult result = callback.answer();
		assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
		assertEquals("{\"success\":false,\"status\":\"onCancel\"}", result.getMessage());
	}

	@Test
	public void failedShareAndMissingKey() throws Exception {
		Callback failed = exec("TencentSharePlugin", "qqShare", share());
		// Code 3 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so Tencent reports an error.
		shadowOf(activity).receiveResult(shareScreen(), 3, null);
		assertEquals("{\"success\":false,\"status\":\"onError\"}", failed.answer().getMessage());

		JSONObject noImage = share();
		noImage.remove("image_url");
		// Tencent.share checks only title and targetUrl, so this ERROR for a missing image_url
		// does not come from its check.
		assertEquals(PluginResult.Status.ERROR.ordinal(), exec("TencentSharePlugin", "qqShare", noImage).answer().getStatus());
	}
}
