/*
 * Shares through the Weibo plugin against WeiboShareSDK, then plays the Weibo client's reply by
 * launching WeiboCallbackActivity with a result code. The callback screen finishes at once and the
 * plugin answers: code 0 gives OK and 1 gives ERROR, each with the code as message.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsanex.wysq.weiboapi.WeiboCallbackActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WeiboShareTest extends AppTestCase {

	private PluginResult shareAndAnswer(int code) throws Exception {
		Callback callback = exec("Weibo", "share", new JSONObject().put("appkey", "12345").put("title", "Notice")
				.put("summary", "Water off on Monday").put("target_url", "https://example.org/n/1"));
		String text = shadowOf(activity).getNextStartedActivity().getStringExtra("_weibo_message_text");
		// The shared text joins title, summary and target_url with spaces.
		assertEquals("Notice Water off on Monday https://example.org/n/1", text);
		// No answer may come before Weibo replies.
		assertFalse(callback.answered());

		// The extra carries the code that WeiboShareSDK's handleWeiboResponse reads.
		Intent answer = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").putExtra("_weibo_resp_errcode", code);
		WeiboCallbackActivity screen = Robolectric.buildActivity(WeiboCallbackActivity.class, answer).setup().get();
		assertTrue(screen.isFinishing());
		return callback.answer();
	}

	@Test
	public void resultReachesTheCallback() throws Exception {
		PluginResult ok = shareAndAnswer(0);
		assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
		assertEquals("0", ok.getMessage());
		PluginResult cancelled = shareAndAnswer(1);
		assertEquals(PluginResult.Status.ERROR.ordinal(), cancelled.getStatus());
		assertEquals("1", cancelled.getMessage());
	}

	@Test
	public void badArgumentsAreAnError() throws Exception {
		// With only an appkey, the share is answered with ERROR.
		assertEquals(PluginResult.Status.ERROR.ordinal(), exec("Weibo", "share", new JSONObject().put("appkey", "1")).answer().getStatus());
	}
}
