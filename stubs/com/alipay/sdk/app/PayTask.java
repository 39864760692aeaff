/*
 * Stand-in for the Alipay SDK's PayTask: no payment service is reached. It answers in the SDK's
 * format, resultStatus={..};result={order string};memo={..}, and always unpaid (6001, the user
 * left the payment) unless a test sets another status with answerStatusForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String status = "6001";

	/**
	 * The activity goes unused here; Alipay's PayTask shows its payment screens on it.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: the status that the next payments answer. */
	public static void answerStatusForTest(String resultStatus) {
		status = resultStatus;
	}

	public String pay(String orderInfo) {
		String memo = "6001".equals(status) ? "用户中途取消" : "";
		return "resultStatus={" + status + "};result={" + orderInfo + "};memo={" + memo + "}";
	}
}
