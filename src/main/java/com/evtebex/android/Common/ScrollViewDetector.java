/*
 * ScrollView that passes each scroll position change to an optional listener and can ignore touch
 * input through setCanScroll(false). The listener gets the new and old x/y offsets after the
 * superclass has updated its state.
 */
package com.evtebex.android.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewDetector extends ScrollView {
    /**
     * 判断是否可以滚动
     */
    private boolean scrollEnabled = true;
    private OnScrollListener scrollListener;




    public ScrollViewDetector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewDetector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewDetector(Context context) {
        super(context);
    }




    /**
     * 当滚动时调用
     * <p/>
     * l == x ,t == y
     * oldl == oldx, oldt == oldy
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The listener is optional; with none set, scrolling goes on without notification.
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    /**
     * 这个方法控制是否能够滚动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super drops the gesture, so the user cannot drag-scroll.
        // Calls to scrollTo still reach onScrollChanged and the listener.
        return scrollEnabled ? super.onTouchEvent(ev) : false;
    }

    public void setCanScroll(boolean enable) {
        scrollEnabled = enable;
    }

    /**
     * 滚动监听事件
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 滚动监听接口
     */
    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

}
