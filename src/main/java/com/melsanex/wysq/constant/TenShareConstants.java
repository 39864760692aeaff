/*
 * Holds one process-wide Tencent instance in a static field, which stays null until the setter
 * runs.
 */
package com.melsanex.wysq.constant;

import com.tencent.tauth.Tencent;

public class TenShareConstants {

	private static Tencent mTencent = null;

	public static Tencent getmTencent() {
		return mTencent;
	}

	public static void setmTencent(Tencent mTencent) {
		TenShareConstants.mTencent = mTencent;
	}

}
