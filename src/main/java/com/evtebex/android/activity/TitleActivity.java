/*
 * Sets the activity_title layout as its content on creation and adds no other logic.
 */
package com.evtebex.android.activity;

import android.os.Bundle;

import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;

public class TitleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
    }
}
