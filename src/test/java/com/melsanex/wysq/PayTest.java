/*
 * Drives the Alipay plugin against a PayTask whose answer status the test sets. It checks the raw
 * OK answer and the toast that follows each payment.
 */
package com.melsanex.wysq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestCase {

	@After
	public void unpaidAgain() {
		// Restores status 6001 after every test, which the first pay below expects.
		PayTask.answerStatusForTest("6001");
	}

	/** Pays, checks the raw answer and gives the toast shown. */
	private String pay(String order, String status) throws Exception {
		PluginResult result = exec("Alipay", "pay", order).answer();
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		// The raw answer carries the status and echoes the order inside result={...}.
		assertTrue(result.getStrMessage().contains("resultStatus={" + status + "}"));
		assertTrue(result.getStrMessage().contains("result={" + order + "}"));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		String toast = ShadowToast.getTextOfLatestToast();
		// Cleared so the next pay waits for its own toast, not this one.
		ShadowToast.reset();
		return toast;
	}

	@Test
	public void toastFollowsTheStatus() throws Exception {
		assertEquals("支付失败", pay("partner=\"2088\"&out_trade_no=\"17\"&total_fee=\"0.01\"", "6001"));
		PayTask.answerStatusForTest("9000");
		assertEquals("支付成功", pay("out_trade_no=\"18\"", "9000"));
		PayTask.answerStatusForTest("8000");
		assertEquals("支付结果确认中", pay("out_trade_no=\"19\"", "8000"));
	}
}
