/*
 * Pull-to-refresh header that drives a PointsLoadingView from PtrFrameLayout callbacks. Pulling
 * sets the view's progress from the pull distance. Starting a refresh switches the view to
 * LOADING, completion switches it to RISE, and preparation or reset switches it to FALL. The
 * remaining hooks react only when the pull crosses the frame's refresh offset.
 */
package com.evtebex.android.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evtebex.android.Common.view.PointsLoadingView;
import com.evtebex.android.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PointsRefreshHeader extends FrameLayout implements PtrUIHandler {
    private PointsLoadingView loadingView;
    private View headerView;
    public PointsRefreshHeader(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // With this view as root, the layout is attached as a child and this is returned, so
        // headerView is the header itself.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.point_refresh_header_layout, this);
        loadingView = (PointsLoadingView) findViewById(R.id.pointsLoadingView);
    }

    private void resetState() {

    }

    private void showLoading() {
        loadingView.setState(PointsLoadingView.State.LOADING);
    }

    private void onCrossBelowThreshold(PtrFrameLayout frame) {
        if (frame.isPullToRefresh()) {

        } else {

        }
    }

    private void onCrossAboveThreshold(PtrFrameLayout frame) {

    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetState();
        loadingView.setState(PointsLoadingView.State.FALL);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                   PtrIndicator indicator) {
        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = indicator.getCurrentPosY();
        final int lastPos = indicator.getLastPosY();

        // Progress is the pull distance as a percentage of header height: 150px of a 200px header
        // gives 75, and 250px gives 125 because nothing clamps it. A measured height of 0 throws
        // ArithmeticException.
        loadingView.setProgress(
                currentPos * 100  / this.getMeasuredHeight());

        // Acts only on a move that crosses the refresh offset, and only while touched with status
        // PTR_STATUS_PREPARE.
        if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                onCrossAboveThreshold(frame);
            }
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                onCrossBelowThreshold(frame);
            }
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        if (frame.isPullToRefresh()) {

        }
        loadingView.setState(PointsLoadingView.State.FALL);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        showLoading();
        // showLoading has already set LOADING, so the same state is set twice.
        loadingView.setState(PointsLoadingView.State.LOADING);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // When the refresh completes, the loading view switches to RISE until onUIReset sets FALL.
        loadingView.setState(PointsLoadingView.State.RISE);
    }
}
