/* Stand-in for the RongCloud IM message content (see RongIMClient): only the members the app calls. */
package io.rong.imlib.model;

import org.json.JSONObject;

public abstract class MessageContent {

	/** The sender's profile that came with the message; none here. */
	public JSONObject getJSONUserInfo() {
		return null;
	}
}
