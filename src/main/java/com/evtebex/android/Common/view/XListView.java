/*
 * List view with a pull-down refresh header and a pull-up load-more footer, both driven by
 * onTouchEvent. While the finger moves, a drag at the top grows the header, or a drag at the
 * bottom grows the footer's bottom margin, by the finger distance divided by 1.8, and their states
 * switch between normal and ready at a threshold. On release, a pull past the threshold starts a
 * refresh or a load through XListViewListener, and resetHeader or resetFooter then animate back
 * with the Scroller. computeScroll applies that animation frame by frame. Callers end a refresh
 * with stopRefresh and allow the next load with setPullLoadEnable(true).
 */
package com.evtebex.android.Common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.util.DensityUtil;

public class XListView extends ListView implements OnScrollListener {

    /**
     * 监听器
     */
    public interface XListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }


    /**
     * 对XListView的onScroll监听的扩展
     */
    public interface XListViewScrollListener extends OnScrollListener {
        public void onScrolled(View view);
    }


    private float lastY = -1;
    private Scroller scroller;
    /**
     * The caller's listener; the list stays registered with the superclass itself and forwards to
     * this one.
     */
    private OnScrollListener scrollListener;
    private XListViewListener listener;

    private XListViewHeader headerView;
    private RelativeLayout headerContent;
    private TextView headerTime;
    /**
     * Set once by the global-layout listener in init and 0 before that, so before the first layout
     * any pull counts as past the threshold.
     */
    private int headerContentHeight;

    private XListViewFooter footerView;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean pullLoading;
    private boolean refreshing = false;
    /**
     * Package-visible flag; while true, a pull shows state 3 and neither release nor tap starts a
     * load.
     */
    boolean loadDisabled = false;
    private boolean footerAdded = false;
    /**
     * Cap on the footer's bottom margin: 43 dp (65 - 22) in pixels.
     */
    private int footerHeightMax = 0;

    private int totalItemCount;
    private static final int SCROLLMODE_REFRESH_HEADER = 0;
    private static final int SCROLLMODE_LOADMORE_FOOTER = 1;
    /**
     * Tells computeScroll whether the Scroller's y is a header height or a footer margin; it is
     * set before each startScroll.
     */
    private int scrollMode;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void notifyScroll() {
        if (this.scrollListener instanceof XListViewScrollListener) {
            ((XListViewScrollListener) this.scrollListener).onScrolled(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        // The delta arrives already divided by 1.8, and a negative delta shrinks the header.
        headerView.setVisiableHeight((int) delta
                + headerView.getVisiableHeight());
        // During a refresh the header keeps state 2 whatever its height.
        if (pullRefreshEnabled && !refreshing) {
            if (headerView.getVisiableHeight() > headerContentHeight) {
                headerView.setState(1); // ready
            } else {
                headerView.setState(0); // normal
            }
        }
        // Keeps position 0, the header row, at the top while it resizes.
        setSelection(0);

    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // The superclass setter is used because the override below only stores the caller's
        // listener.
        super.setOnScrollListener(this);
        headerView = new XListViewHeader(context);
        headerContent = (RelativeLayout) headerView
                .findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView
                .findViewById(R.id.xlistview_header_time);
        // Added in the constructor, so the header is position 0 and getFirstVisiblePosition() == 0
        // means it is on screen.
        addHeaderView(headerView);

        footerView = new XListViewFooter(context);
        footerHeightMax = DensityUtil.dip2px(context, 65.0f - 22.0f);
        // The header content height is read after layout, and the listener then removes itself, so
        // the height is measured only once.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headerContentHeight = headerContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /**
     * Ends a refresh started by a release: clears refreshing and animates the header back to 0.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeader();
        }
    }

    private void resetHeader() {
        int visiableHeight = headerView.getVisiableHeight();
        // A hidden header needs no animation.
        if (visiableHeight == 0) {
            return;
        }
        // While refreshing, a header at or below its content height is left where it is.
        if (refreshing && visiableHeight <= headerContentHeight) {
            return;
        }
        // The target is 0 unless a refresh is running with the header pulled beyond its content
        // height, in which case it is that height. For example, with content 60 and visible 90,
        // refreshing scrolls by -30 and not refreshing scrolls by -90, each over 400 ms.
        int finalHeight = 0;
        if (refreshing && visiableHeight > headerContentHeight) {
            finalHeight = headerContentHeight;
        }

        scrollMode = SCROLLMODE_REFRESH_HEADER;
        scroller.startScroll(0, visiableHeight, 0, finalHeight - visiableHeight,
                400);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The delta is positive for an upward pull, because onTouchEvent flips the sign.
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !pullLoading) {
            if (!loadDisabled) {
                if (height > 50) { // 大于页脚高度后再松手才会执行加载更多
                    footerView.setState(1); // ready
                } else {
                    footerView.setState(0); // normal
                }
            } else {
                footerView.setState(3); // no data
            }

        }
        // At 2x density the cap is 86 px, so a margin of 100 becomes 86. The state test above uses
        // the value before this cap.
        if (height > footerHeightMax) {
            height = footerHeightMax;
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        // The bottom margin animates from its current value to 0 over 400 ms, and only when the
        // footer is pulled.
        if (bottomMargin > 0) {
            scrollMode = SCROLLMODE_LOADMORE_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    /**
     * pullLoading blocks another load on release or footer tap. In this class only
     * setPullLoadEnable(true) clears it.
     */
    private void startLoadMore() {
        pullLoading = true;
        footerView.setState(2); // loading
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Applies the current animated y to whichever view scrollMode names.
            if (scrollMode == SCROLLMODE_REFRESH_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            // Asking for another frame brings the view back to computeScroll until the Scroller
            // finishes.
            postInvalidate();
            notifyScroll();
        }
        super.computeScroll();

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Kept for the bottom-of-list tests in onTouchEvent.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.scrollListener != null) {
            this.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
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
                // The header is checked first. Once it shows, moves in either direction resize it,
                // so dragging back up shrinks it. For example, a 90 px finger move changes its
                // height by 50 px.
                if (getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / 1.8f);
                    notifyScroll();
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // The sign is flipped so an upward finger move, a negative delta, grows the
                    // footer.
                    updateFooterHeight(-deltaY / 1.8f);
                }
                break;
            default:
                // Up, cancel and every other action besides down and move end the gesture here.
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only if the header was pulled past its content height and
                    // none is running. resetHeader then animates it to that height or to 0.
                    if (pullRefreshEnabled && !refreshing
                            && headerView.getVisiableHeight() > headerContentHeight) {
                        refreshing = true;
                        headerView.setState(2); // refreshing
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeader();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // Uses the same 50 px as the ready state in updateFooterHeight. resetFooter
                    // then animates the margin back whether or not a load started.
                    if (pullLoadEnabled && footerView.getBottomMargin() > 50
                            && !pullLoading && !loadDisabled) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        // Every event is passed on, so ordinary list scrolling still works.
        return super.onTouchEvent(ev);
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added only with the first adapter, so later setAdapter calls do not add it
        // twice.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) { // disable, hide the content
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            // Disabling also removes the tap-to-load listener, so a hidden footer cannot start a
            // load.
            footerView.hide();
            footerView.setOnClickListener(null);
            setFooterDividersEnabled(false);
        } else {
            pullLoading = false;
            footerView.show();
            footerView.setState(0); // normal
            setFooterDividersEnabled(true);
            // Tapping the footer loads more under the same terms as a release: no load running and
            // loadDisabled false.
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!pullLoading && !loadDisabled) {
                        startLoadMore();
                    }
                }
            });
        }
    }

}
