/*
 * Stand-in for the RongCloud IM client, working against RongIMServer (this folder's stand-in for
 * the IM service): only the members the app calls.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {

	private static RongIMClient instance;

	private static OnReceiveMessageListener receiveMessageListener;

	private final String userId;

	private RongIMClient(String userId) {
		this.userId = userId;
	}

	/** The connected client, or null when none is. */
	public static RongIMClient getInstance() {
		// RongCloud's own getInstance never gives null.
		return instance;
	}

	public static RongIMClient connect(String token, ConnectCallback callback) {
		String userId = RongIMServer.userOf(token);
		if (userId == null) {
			callback.onTokenIncorrect();
			return null;
		}
		instance = new RongIMClient(userId);
		// The callback runs inside connect here, while RongCloud's client answers it only after
		// reaching its service.
		callback.onSuccess(userId);
		return instance;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public void logout() {
		if (instance == this) {
			instance = null;
		}
	}

	String getCurrentUserId() {
		return userId;
	}

	static OnReceiveMessageListener getReceiveMessageListener() {
		return receiveMessageListener;
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface OnReceivePushMessageListener {
		boolean onReceivePushMessage(PushNotificationMessage message);
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public enum ErrorCode {
		RC_NET_UNAVAILABLE("network unavailable");

		private final String message;

		ErrorCode(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
