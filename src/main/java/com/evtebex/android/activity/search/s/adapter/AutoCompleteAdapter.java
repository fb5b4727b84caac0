/*
 * Shows completion strings as plain single-line rows using the platform's simple list item layout.
 */
package com.evtebex.android.activity.search.s.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 搜索框下方的自动补全列表
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    public AutoCompleteAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
