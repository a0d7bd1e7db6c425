/*
 * Keeps the running Application in a static field from onCreate on, so getInstance gives null
 * before that.
 */
package com.syledor.tapatalkpro;

import android.app.Application;

public class TapatalkApp extends Application {
    private static TapatalkApp instance;

    public static TapatalkApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
