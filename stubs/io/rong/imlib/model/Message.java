/* Stand-in for the RongCloud IM message (see RongIMClient): only the members the app calls. */
package io.rong.imlib.model;

public class Message {

	private final MessageContent content;

	public Message(MessageContent content) {
		this.content = content;
	}

	public MessageContent getContent() {
		return content;
	}
}
