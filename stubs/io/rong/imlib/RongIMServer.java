/*
 * Stand-in for the RongCloud IM service, in its plainest form inside the process: it issues a
 * token for a user id (the app's own server asks for it in real life) and delivers a message to
 * the client connected as the receiver.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RongIMServer {

	private static final Map<String, String> users = new ConcurrentHashMap<String, String>();

	public static String issueToken(String userId) {
		String token = UUID.randomUUID().toString();
		users.put(token, userId);
		return token;
	}

	static String userOf(String token) {
		return token == null ? null : users.get(token);
	}

	/** Returns whether a client connected as receiverId took the message. */
	public static boolean deliver(String receiverId, MessageContent content) {
		RongIMClient client = RongIMClient.getInstance();
		RongIMClient.OnReceiveMessageListener listener = RongIMClient.getReceiveMessageListener();
		if (client == null || listener == null || !receiverId.equals(client.getCurrentUserId())) {
			return false;
		}
		return listener.onReceived(new Message(content), 0);
	}
}
