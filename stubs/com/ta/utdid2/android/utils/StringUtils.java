/*
 * Stand-in for the utdid library's StringUtils (bundled with the Alipay SDK, served nowhere):
 * only the member the app calls.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
