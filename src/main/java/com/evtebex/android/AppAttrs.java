/*
 * Republishes the styleable index array for the pull grid view under AppAttrs.Styleable, so custom
 * views read their attributes from one place.
 */
package com.evtebex.android;

/**
 * 自定义控件的属性表
 */
public final class AppAttrs {
    public static final class Styleable {
        /** SkyPullGridview: 0 horizontalSpacing, 1 verticalSpacing, 2 topMargin, 3 numColumns, 4 pullEnabled, 5 bgColor */
        public static final int[] skypullgridview = R.styleable.skypullgridview;
    }
}
