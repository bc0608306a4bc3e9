/*
 * Saves the application context in a static field during onCreate, so code without a Context can
 * reach it through getAppContext.
 */
package com.fenvafen.musicafolk;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {

    private static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mAppContext;
    }
}
