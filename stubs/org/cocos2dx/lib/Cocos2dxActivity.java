// Stand-in for the JS engine's activity base class; the engine is served nowhere. It has no GL
// thread: runOnGLThread runs the work on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
