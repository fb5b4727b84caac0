package com.evtebex.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evtebex.android.base.EVTEBEXApplication;

/**
 * Shows long toasts on the application context, keeping only the most recent toast. Showing a new
 * toast cancels the previous one, so rapid calls replace each other instead of queueing.
 */
public class ToastUtil {
    /**
     * Read once, when the class is initialised, so EVTEBEXApplication.instance must be set before
     * ToastUtil is first used.
     */
    private static Context appContext = EVTEBEXApplication.instance;
    private static Toast toast;

    public static void show(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(appContext, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showCentered(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(appContext, message, Toast.LENGTH_LONG);
        // Centers the toast with no offset. The default position is used only for toasts shown
        // through show.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
