/*
 * Provides launch, which starts the app's activity as the system would, and a test of the first
 * screen. launch resolves the intent through the package manager, so the activity class comes from
 * the manifest, and drives it through create, start and resume. The test checks the static fields
 * that onCreate fills, then the splash: an image on top of the content with the channel's
 * drawable, hidden after two seconds.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrania.bacon2.MyApplication;
import com.evrania.bacon2.R;
import com.evrania.bacon2.WxUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the activity that the intent (the launcher's when null) resolves to, as Android does. */
    public static AppActivity launch(Intent intent) throws ClassNotFoundException {
        Application context = RuntimeEnvironment.getApplication();
        if (intent == null) {
            // The launcher intent is the one the manifest declares for the main launcher activity.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // Resolving gives the class name the manifest declares for this intent.
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // asSubclass throws ClassCastException if that class is not an AppActivity; setup runs
        // create, start and resume.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(AppActivity.class), intent).setup().get();
    }

    @Test
    public void launcherStartsTheAppAndHidesTheSplashAfterTwoSeconds() throws Exception {
        // Earlier tests' 2 s timers hide whatever splash is current: let them fire first.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();

        AppActivity activity = launch(null);

        // onCreate has filled the static fields and registered the WeChat API.
        assertSame(activity, AppActivity.app);
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.application);
        assertNotNull(WxUtils.api);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash is the last child of the content view, so it is drawn on top of the game
        // view.
        ImageView splash = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The image comes from the drawable that belongs to the channel in Config.
        assertEquals(R.drawable.taptap, shadowOf(splash.getDrawable()).getCreatedFromResId());

        // The real sleep lets the two-second delay pass; idling the main looper then runs the
        // hide.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.getVisibility());
    }
}
