package com.evtebex.android.model;

/**
 * ImageListAdapter 的列表项（只用到类型）
 */
public class ImageItem {
}
