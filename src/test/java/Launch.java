import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.StartTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric (the host): the launcher intent, then what the
 * window shows before and after the 2 s splash. Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppActivity activity = StartTest.launch(null);
        show(activity, "started");
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "after 2 s");
    }

    private static void show(AppActivity activity, String when) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("== window " + when + ":");
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            System.out.println("   " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                    + (view.getVisibility() == View.VISIBLE ? " VISIBLE" : " GONE"));
        }
    }
}
