/* Stand-in for the old Weibo share SDK's response (see WeiboShareSDK): 0 ok, 1 cancelled, 2 failed. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
