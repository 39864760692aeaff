/* Stand-in for the old Weibo share SDK's text object (see share.WeiboShareSDK). */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
