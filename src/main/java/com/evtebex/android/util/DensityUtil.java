/*
 * Converts dp to pixels with the display density and reads the status bar height as the top of the
 * window's visible frame.
 */
package com.evtebex.android.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.Window;

/**
 * dp 与像素换算，状态栏高度
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5 and becomes 5.
        return (int) (dipToPx(context, dpValue) + 0.5f);
    }

    public static float dipToPx(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Window window) {
        Rect frame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
