/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime. While disabled,
 * canScrollVertically reports false whatever the orientation.
 */
package com.evtebex.android.activity.arround;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class MyLayoutManager extends LinearLayoutManager {

    /**
     * Starts true, so scrolling behaves like the plain manager until setScrollEnabled(false) is
     * called.
     */
    private boolean scrollEnabled = true;

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }


    public MyLayoutManager(Context context) {
        super(context);
    }

    public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MyLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
