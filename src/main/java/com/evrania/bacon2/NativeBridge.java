package com.evrania.bacon2;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Java answers the JS side through nativeToJs.
 */
public class NativeBridge {

    public static void nativeToJs(String json) {
        final String script = "NativeBridge.nativeToJs(" + JSONObject.quote(json) + ")";
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
