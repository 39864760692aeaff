/*
 * Receives the Weibo share response, both on first launch and when the activity is reused. It
 * reports the response through the static Weibo.currentContext callback and then closes. Error
 * codes 0, 1 and 2 produce a callback; any other code closes without one.
 */
package com.melsanex.wysq.weiboapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hiliaox.Weibo;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WeiboCallbackActivity extends Activity implements IWeiboHandler.Response {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Weibo.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
         
        // A reused instance gets the new share response here rather than through onCreate.
        Weibo.mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Code 0 is reported as success; codes 1 and 2 as errors carrying the numeric code.
		switch (baseResp.errCode) {
		case 0:
			Weibo.currentContext.success(baseResp.errCode);
			break;
		case 1:
			Weibo.currentContext.error(baseResp.errCode);
			break;
		case 2:
			Weibo.currentContext.error(baseResp.errCode);
			break;
		default:
			break;
		}
		finish();
	}

}
