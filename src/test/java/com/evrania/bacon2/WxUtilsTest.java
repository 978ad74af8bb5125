/*
 * Drives the WeChat login and share paths end to end under Robolectric. Commands enter through
 * NativeBridge.jsToNative, and the request WeChat would get is read back from the started-activity
 * queue. installWeChat fakes a WeChat package the SDK accepts, and loginAnswer replays WeChat's
 * reply into the app's callback activity, then recovers from the log the JSON that JS would
 * receive. Each test first launches the app, which registers the WeChat API. Other tests pin the
 * registration broadcasts and the thumbnail encoder's size fallback.
 */
package com.evrania.bacon2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.cocos2dx.javascript.StartTest;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WxUtilsTest {
    /**
     * The Robolectric application; its shadow records started activities and sent broadcasts,
     * which the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Launching runs AppActivity.onCreate, which registers WxUtils.api before any test sends a
        // command.
        StartTest.launch(null);
    }

    /** Makes the WeChat app present, signed as the SDK expects. */
    private void installWeChat() throws Exception {
        // The expected signature is read from a private SDK constant by reflection, so the fake
        // package carries exactly what the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        // Until this runs the package manager reports no WeChat, and login shows the not-installed
        // toast instead.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private Bundle sentToWeChat() {
        // Takes the oldest started activity not yet read; it must target the WeChat package, and
        // its extras hold the serialized request.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    @Test
    public void loginAsksWeChatForUserInfoOnlyWhenItIsInstalled() throws Exception {
        // With no WeChat installed, login only shows a toast and starts nothing.
        NativeBridge.jsToNative("{\"cmd\":\"wxLogin\"}");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        installWeChat();
        NativeBridge.jsToNative("{\"cmd\":\"wxLogin\"}");
        // The request bundle is parsed back into SendAuth.Req, whose scope asks for user info.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentToWeChat()).scope);
    }

    @Test
    public void shareSendsTheWebPageWithItsThumbnailAndNeedsTheNick() throws Exception {
        installWeChat();
        // The nick holds & and #, which must be percent-encoded in the URL: & becomes %26 and #
        // becomes %23, giving Bob%26Al%231.
        NativeBridge.jsToNative("{\"cmd\":\"wxShare\",\"openid\":\"o1\",\"nick\":\"Bob&Al#1\"}");
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        // The path carries the same segment as Config.channelId, and the value of the trailing t
        // parameter is not checked, so only the prefix is compared; the title keeps the nick
        // unencoded.
        assertTrue(url, url.startsWith("https://share.example/bacon2/native/share-page/taptap/index.html?openid=o1&nick=Bob%26Al%231&t="));
        assertTrue(req.message.title.contains("Bob&Al#1"));
        // the small thumbnail is within 30 KB, so it stays a PNG
        assertEquals((byte) 0x89, req.message.thumbData[0]);
        assertEquals((byte) 'P', req.message.thumbData[1]);
        // The share goes to a chat session, not the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        // A share without nick throws JSONException out of the bridge, and nothing has been sent
        // to WeChat by then.
        try {
            NativeBridge.jsToNative("{\"cmd\":\"wxShare\",\"openid\":\"o1\"}");
            fail("a share without nick was sent");
        } catch (JSONException expected) {
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    /** WeChat answers a login: it starts WXEntryActivity; returns what JS then gets. */
    private JSONObject loginAnswer(int errCode, String code) throws Exception {
        // Builds the reply WeChat would send: an auth response with the given error code and code,
        // serialized into a bundle.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send records a started activity addressed to this app; the test captures that intent
        // instead of letting it run.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Holds only if the manifest declares an activity for the reply's component.
        assertNotNull(intent.resolveActivityInfo(app.getPackageManager(), 0));

        // Clearing the log makes the first bridge entry below belong to this answer, not to an
        // earlier one.
        ShadowLog.clear();
        // setup runs onCreate, where the activity hands the intent to the SDK, which calls back
        // onResp and so NativeBridge.nativeToJs.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup();
        // runOnGLThread calls runOnUiThread, which runs at once on the test's main thread, so the
        // logged script exists without idling.
        List<ShadowLog.LogItem> evaluated = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        String script = evaluated.get(0).msg;
        // The log reads evalString: NativeBridge.nativeToJs("..."); the text between the first '('
        // and the last ')' is the quoted JSON.
        String quoted = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
        // JSONTokener reads that literal as a string, undoing its escapes, and the plain text is
        // then parsed as the reply object.
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    @Test
    public void loginResultReachesJs() throws Exception {
        JSONObject ok = loginAnswer(BaseResp.ErrCode.ERR_OK, "c1");
        assertEquals("wxLogin", ok.getString("cmd"));
        // A successful login reports code "100" and passes WeChat's code through as wxCode.
        assertEquals("100", ok.getString("code"));
        assertEquals("c1", ok.getString("wxCode"));

        JSONObject cancelled = loginAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // A failure reports WeChat's error code as code with a message, and an empty wxCode when
        // WeChat gave no code.
        assertEquals("" + BaseResp.ErrCode.ERR_USER_CANCEL, cancelled.getString("code"));
        assertEquals("用户取消", cancelled.getString("msg"));
        assertEquals("", cancelled.getString("wxCode"));

        JSONObject failed = loginAnswer(BaseResp.ErrCode.ERR_SENT_FAILED, null);
        assertEquals("" + BaseResp.ErrCode.ERR_SENT_FAILED, failed.getString("code"));
        assertEquals("获取微信code失败", failed.getString("msg"));
    }

    @Test
    public void registersWithWeChatAtStartAndOnRefresh() throws Exception {
        installWeChat();
        StartTest.launch(null);
        // Counts the registration broadcasts sent so far, from this launch and the one in start().
        int atStart = registrations();
        assertTrue(atStart > 0);
        // WeChat's refresh broadcast must make the app register again; idling the main looper
        // delivers it to the receiver.
        app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(registrations() > atStart);
    }

    private int registrations() {
        int registered = 0;
        // Every broadcast the app has sent so far is scanned, so the count only grows within a
        // test.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            registered += ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(broadcast.getAction()) ? 1 : 0;
        }
        return registered;
    }

    private static byte[] encode(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
        // Expected bytes come from the same compress call, so the arrays can match exactly.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(format, quality, output);
        return output.toByteArray();
    }

    @Test
    public void bmpToByteArrayTriesPngThenJpegOfFallingQualityDownTo20() {
        // Random opaque pixels from a fixed seed compress poorly but the same way on every run, so
        // the formats differ clearly in size.
        int[] noise = new int[64 * 64];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap bmp = Bitmap.createBitmap(noise, 64, 64, Bitmap.Config.ARGB_8888);

        // A limit no encoding exceeds returns the PNG, the first format tried.
        assertArrayEquals(encode(bmp, Bitmap.CompressFormat.PNG, 100), WxUtils.bmpToByteArray(bmp, Integer.MAX_VALUE));
        byte[] jpeg50 = encode(bmp, Bitmap.CompressFormat.JPEG, 50);
        // A limit equal to the quality-50 JPEG's size is expected to reject the PNG and every
        // higher-quality JPEG and return that one.
        assertArrayEquals(jpeg50, WxUtils.bmpToByteArray(bmp, jpeg50.length));
        // With a limit of 0 nothing fits; the quality-20 JPEG, the lowest step, is returned
        // anyway.
        assertArrayEquals(encode(bmp, Bitmap.CompressFormat.JPEG, 20), WxUtils.bmpToByteArray(bmp, 0));
    }
}
