/*
 * Converts dp to pixels and sizes a GridView so that all its fixed-width columns fit in a single
 * row that can be wider than the screen.
 */
package com.evtebex.android.util;

import android.content.Context;
import android.widget.GridView;
import android.widget.LinearLayout;

public class GridUtil {

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.75, 10dp is
        // 27.5 and becomes 28.
        return (int) (dp * scale + 0.5f);
    }

    public static void setupGridView(Context context, GridView gridView, int columns) {
        int length = dpToPx(context, 140f);
        int padding = dpToPx(context, 10f);
        // The width allows one spacing per column. With 3 columns at density 2, that is 3 × (280 +
        // 20) = 900 pixels.
        gridView.setLayoutParams(new LinearLayout.LayoutParams(
                columns * (length + padding),
                LinearLayout.LayoutParams.MATCH_PARENT));
        gridView.setColumnWidth(length);
        gridView.setHorizontalSpacing(padding);
        // NO_STRETCH keeps every column at exactly the given width instead of spreading columns to
        // fill extra space.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(columns);
    }
}
