// Stand-in for the JS engine's bridge; the engine is served nowhere. There is no JS: evalString
// only logs the script it was given.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", "evalString: " + value);
        return 0;
    }
}
