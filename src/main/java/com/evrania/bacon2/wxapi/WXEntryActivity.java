/*
 * A short-lived activity that receives WeChat's replies: it hands its intent to the shared
 * WxUtils.api, which calls back onResp, then closes at once.
 */
package com.evrania.bacon2.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.evrania.bacon2.WxUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;

// 微信回调：把微信的应答交给 WxUtils.onResp
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WxUtils.api must already be registered, which AppActivity.onCreate does through
        // WxUtils.regToWx.
        WxUtils.api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A JSONException while building the reply for JS is only logged, so the callback never
        // throws.
        try {
            WxUtils.onResp(resp);
        } catch (JSONException e) {
            Log.e("WXEntryActivity", "onResp: ", e);
        }
    }
}
