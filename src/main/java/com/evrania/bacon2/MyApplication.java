/*
 * Publishes the Application instance statically once onCreate runs, for code without a Context.
 */
package com.evrania.bacon2;

import android.app.Application;

public class MyApplication extends Application {
    public static MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
