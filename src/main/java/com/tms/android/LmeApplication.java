package com.tms.android;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application. It keeps the analytics instance that code without an activity at hand logs to,
 * and starts the app's log, to logcat and to the log file that Email log attaches.
 */
public class LmeApplication extends Application {

    /**
     * Set in onCreate, before any activity or service of the app starts.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        LogUtil.initLogback(this);
    }
}
