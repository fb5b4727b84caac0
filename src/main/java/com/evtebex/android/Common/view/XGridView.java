/*
 * Header- and footer-capable grid that places itself in front of its own scroll callbacks. init
 * registers the grid with AbsListView, and setOnScrollListener only stores the caller's listener
 * for onScroll and onScrollStateChanged to forward to. onScroll also records totalItemCount, which
 * onTouchEvent uses at the end of a gesture to see whether the last item is showing. Whenever the
 * Scroller reports an offset, computeScroll posts a redraw and notifies any GridScrollListener.
 */
package com.evtebex.android.Common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class XGridView extends GridViewWithHeaderAndFooter implements OnScrollListener {

    /**
     * 监听器，与XListView一致
     */
    public interface XGridViewListener {
    }

    /**
     * 对XGridView的onScroll监听的扩展
     */
    public interface GridScrollListener extends OnScrollListener {
        public void onGridScrolled(View view);
    }

    private float lastY = -1;
    private Scroller scroller;
    private OnScrollListener scrollListener;
    private XGridViewListener listener;

    private TextView headerTime;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;


    private boolean headerLoading = false;
    private boolean pullLoading;
    private boolean adapterSet = false;
    boolean flag = false;

    private int totalItemCount;
    private static final int STATE_NONE = 0;
    private int scrollState;

    public XGridView(Context context) {
        super(context);
        init(context);
    }

    public XGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void notifyScroll() {
        // Only a listener that implements GridScrollListener gets onGridScrolled; a plain
        // OnScrollListener gets just the forwarded standard callbacks.
        if (this.scrollListener instanceof GridScrollListener) {
            ((GridScrollListener) this.scrollListener).onGridScrolled(this);
        }
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // The superclass setter is needed here, because the override below only stores a listener
        // and would leave the grid unregistered, so onScroll would never run.
        super.setOnScrollListener(this);
    }

    /**
     * The grid has no refresh header, so headerTime stays null and there is no time to show.
     */
    public void setRefreshTime(String time) {
        if (headerTime != null) {
            headerTime.setText(time);
        }
    }

    private void resetScroll() {
        scrollState = STATE_NONE;
        invalidate();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // Enabling clears pullLoading; disabling leaves it unchanged.
        if (pullLoadEnabled) {
            this.pullLoading = false;
        }
    }

    private void onPullUp() {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!adapterSet) {
            adapterSet = true;
        }
        super.setAdapter(adapter);
    }


    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollState == STATE_NONE) {
                // nothing
            }

            postInvalidate();
            notifyScroll();
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Kept for onTouchEvent, which compares the last visible position with totalItemCount - 1.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.scrollListener != null) {
            this.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Replaces any earlier listener, and null stops all forwarding.
        this.scrollListener = listener;
    }

    private boolean noPullDownEffect = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 means no gesture is in progress, so the first event seen sets a base y even without a
        // DOWN.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                break;
            default:
                lastY = -1;
                // Runs for up, cancel and any other action besides down and move. In a grid short
                // enough to show every item, the first position is 0, so only resetScroll runs and
                // onPullUp never does.
                if (getFirstVisiblePosition() == 0) {
                    resetScroll();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    onPullUp();
                }
                break;
        }
        // Every event is handed on, so normal scrolling works and the superclass result is
        // returned.
        return super.onTouchEvent(ev);
    }

    public void setNoPullDownEffect(boolean noPullDownEffect) {
        this.noPullDownEffect = noPullDownEffect;
    }

    public void setXListViewListener(XGridViewListener l) {
        this.listener = l;
    }


}
