/*
 * Wraps the WeChat open SDK for login and for sharing a link to a chat. regToWx must run first: it
 * stores the context and creates the shared IWXAPI that every other call uses. wxLogin sends an
 * auth request, and the reply comes back through onResp. onResp routes auth replies to
 * onWxLoginBack, which reports a JSON result with cmd "wxLogin" to NativeBridge.nativeToJs.
 * wxShare builds a webpage message with a share link and a compressed icon, then sends it.
 */
package com.evrania.bacon2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WxUtils {

    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static Context mContext;
    private static String TAG = "WxUtils";
    public static IWXAPI api;

    /**
     * Starts with a PNG and, while the bytes exceed needSize, re-encodes as JPEG at quality 100,
     * then 90, 80 and so on. The loop stops once quality reaches 10, so JPEG 20 is the last try
     * and the result can still be larger than needSize. For example, a 50 KB PNG with needSize
     * 30720 goes to JPEG 100, then 90, stopping at the first one that fits.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final int needSize){
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.PNG, quality,output);

        // 超过大小时逐步降低JPEG质量重新压缩
        while(output.toByteArray().length > needSize && quality != 10){
            // compress appends to the stream, so without reset each pass would add to the previous
            // bytes and the size would only grow.
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG,quality,output);
            quality -= 10;
        }

        return output.toByteArray();
    }

    /**
     * Reads the static api and mContext, so regToWx must have run; a long toast is shown before
     * returning false.
     */
    private static boolean isWXAppInstalled() {
        boolean installed = api.isWXAppInstalled();

        if(!installed){
            Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
        }

        return installed;
    }

    // WXEntryActivity 会调用此方法
    public static void onResp(BaseResp resp) throws JSONException {
        int type = resp.getType();

        Log.i(TAG, "wxUtils onResp: " + resp.toString());

        if(type == ConstantsAPI.COMMAND_SENDAUTH) {
            onWxLoginBack(resp);
        }
    }

    public static void onWxLoginBack(BaseResp resp) throws JSONException {
        // The cast holds on the path from onResp, which passes only COMMAND_SENDAUTH replies here.
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        String code = "";
        String msg = "获取微信code失败";
        String wxCode = "";

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                msg = "用户取消";
                code = "" + resp.errCode;
                break;
            }
            case BaseResp.ErrCode.ERR_OK: {
                // On success code is "100" and wxCode carries the auth code. Every other case
                // sends the SDK error code as a decimal string with an empty wxCode, and the JS
                // side always gets the same four keys.
                code = "100";
                msg = "获取微信code成功";
                wxCode = authResp.code;
                break;
            }

            default:
                code = "" + resp.errCode;
                break;
        }

        JSONObject data = new JSONObject();
        data.put("cmd", "wxLogin");
        data.put("code", code);
        data.put("msg", msg);
        data.put("wxCode", wxCode);

        NativeBridge.nativeToJs(data.toString());
    }

    /**
     * Must run before wxLogin or wxShare, because it sets api and mContext, and registers the app
     * with WeChat. The receiver calls registerApp again whenever ACTION_REFRESH_WXAPP is broadcast.
     */
    public static void regToWx(Context context){
        Log.i(TAG, "regToWx: ");
        mContext = context;
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        // The receiver reads the static api when a broadcast arrives, so it re-registers through
        // whichever instance the latest regToWx created. Each call to regToWx adds one more
        // receiver.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
    }

    // 微信登录
    public static void wxLogin(JSONObject data){
        // The data argument is only logged; the result is not returned here but arrives later
        // through onResp.
        if(!isWXAppInstalled())return;
        //send oauth request
        Log.i(TAG, "wxLogin start: " + data.toString());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    // 微信分享消息
    public static void wxShare(JSONObject data) throws JSONException {
        Log.i(TAG, "wx_share Start: " + data.toString());

        if(!isWXAppInstalled()){
            return;
        }

        // getString throws JSONException when openid or nick is missing, so the share ends before
        // anything is sent.
        String openid = data.getString("openid");
        String nick = data.getString("nick");

        long time = System.currentTimeMillis();
        String url = "https://share.example/bacon2/native/share-page/"+ Config.channelId +"/index.html";
        // openid and nick are URL-encoded, so reserved characters such as & or # stay in the value.
        url += "?openid=" + Uri.encode(openid) + "&nick=" + Uri.encode(nick) + "&t=" + time;

        // 分享消息设置
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "在《厉害了我的锅》中将" + nick +"加为好友";
        msg.description = "在《厉害了我的锅》中打开链接或下载游戏";

        // 分享的图标
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wx_share);

        // needSize is in bytes, so this aims for a 30 KB thumbnail.
        msg.thumbData = bmpToByteArray(thumb, 30 * 1024);  //设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = openid + "-" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  //设置分享的目标 这里是会话框

        api.sendReq(req);
    }
}
