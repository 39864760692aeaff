/*
 * Splits the raw pay answer at ';' and keeps only the text inside resultStatus={...}. For example,
 * resultStatus={9000};memo={} gives "9000", while a null or empty answer leaves the status null.
 */
package com.raldetia.alipay;

import android.text.TextUtils;

/**
 * The pay answer, key={value} parts joined by ";": resultStatus={9000};result={...};memo={...}.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
