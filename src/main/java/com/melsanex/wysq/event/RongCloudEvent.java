/*
 * Singleton listener that forwards each received text message to the main Cordova web view by
 * calling window.userNotify with the message content. Content of any other type is ignored.
 */
package com.melsanex.wysq.event;

import com.melsanex.wysq.MainActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import org.json.JSONObject;

public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener, RongIMClient.OnReceivePushMessageListener {

	private static RongCloudEvent instance = new RongCloudEvent();

	private RongCloudEvent() {

	}

	public static RongCloudEvent getInstance() {
		return instance;
	}

	@Override
	public boolean onReceived(Message message, int left) {
		MessageContent msgContent = message.getContent();
		if (msgContent instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) msgContent;
			// 消息内容作为 JS 字符串字面量转义后传入
			MainActivity.mainCordovaWebView.sendJavascript("window.userNotify(" + JSONObject.quote(textMessage.getContent()) + ")");
		}
		// Returns true for every message, whatever its content type.
		return true;
	}

	@Override
	public boolean onReceivePushMessage(PushNotificationMessage message) {
		// Push notification messages are not handled here, and false is returned for every one.
		return false;
	}

}
