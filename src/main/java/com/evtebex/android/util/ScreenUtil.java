/*
 * Returns the default display's width in pixels through the activity's window manager.
 */
package com.evtebex.android.util;

import android.app.Activity;

/**
 * 获取屏幕宽度
 */
public class ScreenUtil {
    /**
     * 获取屏幕宽度
     * getWidth 已过时
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }
}
