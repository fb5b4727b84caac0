/*
 * Frame layout that puts an XGridView inside an inflated PtrClassicFrameLayout from the in.srain
 * cube library and joins the two. Styled attributes give the spacing, top margin, column count and
 * background before init builds the views. The container does pull-to-refresh with a
 * PointsRefreshHeader, and the grid's own pull refresh is switched off. A refresh may begin only
 * when the grid's first visible item is position 0 and refresh is enabled. An internal scroll
 * listener keeps that top flag current and forwards each scroll to an optional ScrollListener, and
 * each refresh start goes to an optional PullListener.
 */
package com.evtebex.android.Common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evtebex.android.AppAttrs;
import com.evtebex.android.R;
import com.evtebex.android.refresh.PointsRefreshHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SkyPullGridview extends FrameLayout implements XGridView.XGridViewListener {

    private Context context;
    private XGridView gridView;
    private PointsRefreshHeader headerView;
    private PtrClassicFrameLayout ptrLayout;

    public SkyPullGridview(Context context) {
        this(context, null);
    }

    public SkyPullGridview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkyPullGridview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values are read by index from AppAttrs.Styleable.skypullgridview. The defaults are 0 px
        // for the spacings and margin, one column, and colour 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.skypullgridview, defStyleAttr, 0);
        horizontalSpacing = ta.getDimensionPixelOffset(0, 0);
        verticalSpacing = ta.getDimensionPixelOffset(1, 0);
        topMargin = ta.getDimensionPixelOffset(2, 0);
        numColumns = ta.getInt(3, 1);
        bgColor = ta.getInt(5, 0);
        ta.recycle();

        // init must come after the attributes are read, since it applies these fields to the
        // header, container and grid.
        init(context);
    }

    int horizontalSpacing;
    int verticalSpacing;
    int topMargin;
    int numColumns;
    int bgColor = 0;

    public interface PullListener {
        public void onRefresh();
    }


    public interface ScrollListener {
        public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private PullListener pullListener = null;
    private ScrollListener scrollListener = null;
    private boolean pullRefreshEnabled = true;
    /**
     * Written by onScrollListener and read by checkCanDoRefresh. It stays false until the first
     * scroll callback.
     */
    boolean isAtTop = false;

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only the item index counts, so a first row partly scrolled off still counts as the
            // top.
            if (firstVisibleItem == 0) {
                isAtTop = true;
            } else {
                isAtTop = false;
            }

            if (null != scrollListener) {
                scrollListener.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without a parent, so the root's layout params are dropped and addView gives it
        // FrameLayout's default params.
        ptrLayout = (PtrClassicFrameLayout) inflater.inflate(R.layout.pullview_xgridview, null);
        addView(ptrLayout);

        headerView = new PointsRefreshHeader(this.context);

        headerView.setBackgroundColor(bgColor);
        ptrLayout.setHeaderView(headerView);
        // The header is also registered as a UI handler, so it gets the container's pull-position
        // callbacks as well as being drawn.
        ptrLayout.addPtrUIHandler(headerView);
        ptrLayout.setBackgroundColor(bgColor);

        this.gridView = (XGridView) ptrLayout.findViewById(R.id.gridview);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setBackgroundColor(bgColor);
        gridView.setNumColumns(numColumns);

        // The cast relies on the grid's parent in the inflated layout being the PtrFrameLayout.
        PtrFrameLayout.LayoutParams lp = (PtrFrameLayout.LayoutParams) gridView.getLayoutParams();
        lp.topMargin = topMargin;

        gridView.setXListViewListener(this);
        gridView.setPullLoadEnable(true);
        // Refresh is left to ptrLayout's handler below, so the grid's own pull refresh is turned
        // off.
        gridView.setPullRefreshEnable(false);
        gridView.setOnScrollListener(onScrollListener);

        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (null != pullListener) {
                    pullListener.onRefresh();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Both conditions are required, so pulling down in mid-list scrolls the grid
                // instead of dragging the header.
                return isAtTop && pullRefreshEnabled;
            }
        });
    }

    public void addGridHeader(View v) {
        gridView.addHeaderView(v);
    }

    public GridView getGridView() {
        return this.gridView;
    }


    public void setNumColumns(int i) {
        this.gridView.setNumColumns(i);
    }


    public void setPullListener(PullListener l) {
        this.pullListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        // Sets the container's own pull-to-refresh setting and also the local flag that
        // checkCanDoRefresh reads.
        this.ptrLayout.setPullToRefresh(enable);
        this.pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {

    }

    public void setScrollListener(ScrollListener l) {
        this.scrollListener = l;
    }

}
