/* Stand-in for the Tencent open SDK's listener (see Tencent). */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError uiError);

	void onCancel();
}
