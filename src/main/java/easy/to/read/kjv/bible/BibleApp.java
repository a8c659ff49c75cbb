/*
 * Stores the application context in a static field when the process starts; getAppContext returns
 * null if it is called before Application.onCreate has run.
 */
package easy.to.read.kjv.bible;

import android.app.Application;
import android.content.Context;

/**
 * The application. Gives code without a context of its own the application context.
 */
public class BibleApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
