/*
 * Cordova plugin that opens the URL given as the first argument in OutWebActivity. An empty URL is
 * rejected with a JSON error object. The action name is not checked.
 */
package com.melsanex.wysq.plugin;

import android.content.Intent;

import com.melsanex.wysq.OutWebActivity;
import com.ta.utdid2.android.utils.StringUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 嵌套页面
 *
 */
public class OutWebViewPlugin extends CordovaPlugin {

    /**
     * cordova执行入口
     */
    @Override
    public boolean execute(String action, JSONArray data,
                           CallbackContext callbackContext) throws JSONException {
        boolean flag = false;

        String url = data.getString(0);
        JSONObject result = new JSONObject();
        if (StringUtils.isEmpty(url)) {
            result.put("success", false);
            result.put("message", "url is null");
            callbackContext.error(result);
        } else {
            Intent mintent = new Intent(cordova.getActivity(), OutWebActivity.class);
            mintent.putExtra("contentUri", url);
            // Nothing is sent to the callback on this path; only the true return value shows the
            // call was accepted.
            cordova.startActivityForResult(this, mintent, 0);
            flag = true;
        }
        return flag;
    }

}
