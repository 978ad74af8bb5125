/*
 * Checks the r2Utils helpers the game reaches through the activity: permission checks, clipboard,
 * the exit dialog and its callback, device id fallback, launch-link parameters, stored values, the
 * video-app link and back-key handling. Each test first launches the app through StartTest.launch,
 * which runs AppActivity.onCreate and so r2Utils.init with that activity. Dialogs are answered by
 * clicking a button of the latest dialog and then idling the main looper so the work it posts
 * runs.
 */
package com.evrania.bacon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.StartTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class r2UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void permissionsAreGrantedOnlyOnceAllAreGranted() throws Exception {
        // The launch gives r2Utils its activity; the helpers below act through it.
        StartTest.launch(null);
        // the manifest asks for READ_PHONE_STATE, which the package manager grants; not for CAMERA
        assertTrue(r2Utils.checkPermission(app, new String[] {Manifest.permission.READ_PHONE_STATE}));
        // One permission not granted makes the whole array fail.
        assertFalse(r2Utils.checkPermission(app, new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}));

        // A null context gives false instead of throwing.
        assertFalse(r2Utils.checkSelfPermission(null, Manifest.permission.CAMERA));
        assertFalse(r2Utils.checkSelfPermission(app, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(r2Utils.checkSelfPermission(app, Manifest.permission.CAMERA));
    }

    @Test
    public void copyToClipboardPutsTheText() throws Exception {
        StartTest.launch(null);
        // 0 is the return on success; the clipboard is read only after idling the main looper,
        // which lets work posted there run.
        assertEquals(0, r2Utils.copyToClipboard("room 42"));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static void answerExitDialog(int button) {
        // The latest dialog is the one the last exit call opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitDialogFinishesOnlyOnConfirm() throws Exception {
        Activity activity = StartTest.launch(null);
        r2Utils.exit();
        // The negative button dismisses the dialog and leaves the activity running.
        answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        r2Utils.exit();
        // The positive button finishes the activity.
        answerExitDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogTellsTheCallback() throws Exception {
        final Activity activity = StartTest.launch(null);
        final List<String> calls = new ArrayList<>();
        r2Utils.MyCallBack callback = new r2Utils.MyCallBack() {
            @Override
            public void success() {
                // Records whether the activity was already finishing when the callback ran.
                calls.add("success, finishing " + activity.isFinishing());
            }

            @Override
            public void fail() {
                calls.add("fail");
            }
        };
        r2Utils.exit(callback);
        answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
        r2Utils.exit(callback);
        answerExitDialog(DialogInterface.BUTTON_POSITIVE);
        // Cancel calls fail; confirm calls success before the activity starts finishing, and
        // finishes it afterwards.
        assertEquals(List.of("fail", "success, finishing false"), calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceIdIsAndroidIdElseImeiElseUuid() throws Exception {
        StartTest.launch(null);
        // A non-empty ANDROID_ID is returned as it is.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", r2Utils.getDeviceId());

        // An empty ANDROID_ID sends the lookup on to the phone's device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // Without READ_PHONE_STATE granted the device id can't be read, so 32 lowercase hex digits
        // are returned instead.
        assertTrue(r2Utils.getDeviceId().matches("[0-9a-f]{32}"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted the TelephonyManager device id is returned.
        assertEquals("860000000000001", r2Utils.getDeviceId());
    }

    @Test
    public void schemaDataComesFromTheLaunchLink() throws Exception {
        // The launch link's query is the source: room=42 gives "42", and a key the link lacks
        // gives null.
        StartTest.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("bacon2://open?room=42")));
        assertEquals("42", r2Utils.getSchemaData("room"));
        assertNull(r2Utils.getSchemaData("seat"));

        StartTest.launch(null);
        // Launched without a link, every key reads as "".
        assertEquals("", r2Utils.getSchemaData("room"));
    }

    @Test
    public void storedValuesReadBack() throws Exception {
        StartTest.launch(null);
        r2Utils.setSpData("level", "7");
        assertEquals("7", r2Utils.getSpData("level"));
        // A key never stored reads as "", not null.
        assertEquals("", r2Utils.getSpData("unknown"));
    }

    @Test
    public void douYinOpensTheChallengeLink() throws Exception {
        StartTest.launch(null);
        // The VIEW intent carries a fixed link; neither argument appears in it.
        r2Utils.gotoDouYin("user", "123");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("snssdk1128://challenge/detail/1597196224503821?refer=web", started.getDataString());
    }

    @Test
    public void backKeyIsHandledOtherKeysGoToTheBaseClass() throws Exception {
        AppActivity activity = StartTest.launch(null);
        // True means r2Utils took the back key, so the base class never sees it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // a whole press: the base class would finish the activity on the key's release
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Even a whole press through dispatchKeyEvent leaves the activity running.
        assertFalse(activity.isFinishing());

        // Keys r2Utils does not take go to the base class, which returns false here.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
