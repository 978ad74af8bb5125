/*
 * Routes JSON commands from JS to the WeChat helpers by their "cmd" field, and hands JSON replies
 * back to JS through the engine's script evaluator.
 */
package com.evrania.bacon2;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS calls jsToNative with JSON text whose "cmd" names the job; Java answers through nativeToJs.
 */
public class NativeBridge {

    public static void jsToNative(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        // getString throws JSONException when "cmd" is absent; an unknown cmd matches no case and
        // does nothing.
        switch (data.getString("cmd")) {
            case "wxLogin":
                WxUtils.wxLogin(data);
                break;
            case "wxShare":
                WxUtils.wxShare(data);
                break;
        }
    }

    public static void nativeToJs(String json) {
        // JSONObject.quote makes the reply one JS string literal, so {"a":1} becomes
        // NativeBridge.nativeToJs("{\"a\":1}").
        final String script = "NativeBridge.nativeToJs(" + JSONObject.quote(json) + ")";
        // AppActivity.app must be set first, which AppActivity.onCreate does.
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
