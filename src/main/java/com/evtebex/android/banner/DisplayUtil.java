/*
 * Provides static helpers that read the default display's width and height in pixels through the
 * WindowManager, and convert dp to pixels using the resources' display metrics.
 */
package com.evtebex.android.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * @Description: 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */

public class DisplayUtil {

    //获取屏幕宽度
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    //数值转换成PX
    public static int dpToPx(Context context, int dp) {
        // applyDimension returns a float that the cast truncates. At density 1.5, 10 dp gives
        // 15.0, which becomes 15, while 3 dp gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    //获取屏幕高度
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
