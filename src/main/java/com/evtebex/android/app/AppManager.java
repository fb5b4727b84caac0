/*
 * Holds one eagerly created instance, and getInstance returns it to every caller whatever context
 * is passed.
 */
package com.evtebex.android.app;

import android.content.Context;

public class AppManager {

    private static AppManager instance = new AppManager();

    private AppManager() {

    }

    public static AppManager getInstance(Context context) {
        return instance;
    }
}
