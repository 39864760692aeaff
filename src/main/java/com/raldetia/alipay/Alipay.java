/*
 * Runs an Alipay payment from the order string in args[0] on a new thread. It returns the raw
 * result string to JavaScript and posts the same string to a main-thread handler, which shows a
 * toast chosen by resultStatus.
 */
package com.raldetia.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class Alipay extends CordovaPlugin {
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;
	final Alipay self = this;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw SDK string; only its resultStatus drives the toast
				// choice.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(self.cordova.getActivity(), "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// “8000”代表支付结果还在等待确认
					Toast.makeText(self.cordova.getActivity(), "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					// 其他值就判断为支付失败
					Toast.makeText(self.cordova.getActivity(), "支付失败",
							Toast.LENGTH_SHORT).show();

				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows msg.obj directly; execute never posts this message.
				Toast.makeText(self.cordova.getActivity(), "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		Log.i(action, args.get(0).toString());
		// Any JSON value at index 0 is accepted and passed on as its string form.
		final String payInfo = args.get(0).toString();
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(self.cordova.getActivity());
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
				// The raw result goes to JavaScript whatever its status, so the caller must parse
				// it.
				callbackContext.success(result);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		return true;
	}

}
