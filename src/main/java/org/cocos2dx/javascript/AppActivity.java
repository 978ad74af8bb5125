/*
 * The main game activity publishes itself in a static field, then sets up r2Utils, WeChat
 * registration and the splash after the base onCreate.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.view.KeyEvent;

import com.evrania.bacon2.WxUtils;
import com.evrania.bacon2.r2Utils;
import com.evrania.bacon2.splashUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        r2Utils.init(this);
        WxUtils.regToWx(this);
        splashUtils.init(this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // r2Utils sees each key first; only when it returns false does the base class handle the
        // key.
        return r2Utils.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
