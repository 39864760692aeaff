/* Stand-in for the old Weibo share SDK's message (see share.WeiboShareSDK). */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
}
