/*
 * Process-wide wrapper over one private SharedPreferences file, created lazily from the first
 * context passed to getInstance. Every put is written immediately with commit, and every get
 * returns "", 0 or false for a missing key.
 */
package com.evtebex.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Preferences {
    private static Preferences instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public Preferences(Context cxt) {
        preferences = cxt.getSharedPreferences("SkyClientCenterPreferences",
                Context.MODE_PRIVATE);
        // One editor is kept and reused for all writes. Each put commits right away, so no write
        // is left pending.
        editor = preferences.edit();
    }

    public static Preferences getInstance(Context context) {
        // The context only matters on the first call, and later calls return the same instance
        // whatever context they pass.
        if (instance == null)
            instance = new Preferences(context);
        return instance;
    }

    public String getString(String name) {
        return preferences.getString(name, "");
    }

    public void putInt(String name, int value) {
        if (editor != null) {
            editor.putInt(name, value);
            // commit writes synchronously on the calling thread, so a value written here can be
            // read back immediately.
            editor.commit();
        }
    }

    public void putString(String name, String value) {
        if (editor != null) {
            editor.putString(name, value);
            editor.commit();
        }
    }

    public void putBoolean(String name, boolean value) {
        if (editor != null) {
            editor.putBoolean(name, value);
            editor.commit();
        }
    }

    public int getInt(String name) {
        return preferences.getInt(name, 0);
    }

    public boolean getBoolean(String name) {
        return preferences.getBoolean(name, false);
    }

}
