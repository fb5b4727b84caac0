package com.evtebex.android.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evtebex.android.Common.view.PointsLoadingView;
import com.evtebex.android.R;

import in.srain.cube.views.ptr.a.a;
import in.srain.cube.views.ptr.b_2;
import in.srain.cube.views.ptr.d;

public class PointsRefreshHeader extends FrameLayout implements d {
    private PointsLoadingView loadingView;
    private View headerView;
    public PointsRefreshHeader(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout, so headerView is this view itself.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.point_refresh_header_layout, this);
        loadingView = (PointsLoadingView) findViewById(R.id.pointsLoadingView);
    }

    private void resetState() {

    }

    private void showLoading() {
        loadingView.setState(PointsLoadingView.State.LOADING);
    }

    private void onCrossBelowThreshold(b_2 frame) {
        if (frame.f()) {

        } else {

        }
    }

    private void onCrossAboveThreshold(b_2 frame) {

    }

    @Override
    public void a(b_2 frame) {
        resetState();
        // The overrides here only switch loadingView between FALL, LOADING and RISE.
        loadingView.setState(PointsLoadingView.State.FALL);
    }

    @Override
    public void a(b_2 frame, boolean isUnderTouch, byte status,
                                   a indicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = indicator.k();
        final int lastPos = indicator.j();

        // Integer percent of the measured height, e.g. 60 px of 120 gives 50. Nothing clamps it to
        // 0–100, and a zero measured height throws ArithmeticException.
        loadingView.setProgress(
                currentPos * 100  / this.getMeasuredHeight());

        // Acts only on a move that crosses the refresh offset, and only while touched with status
        // 2.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                onCrossAboveThreshold(frame);
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                onCrossBelowThreshold(frame);
            }
        }
    }

    @Override
    public void b(b_2 frame) {
        if (frame.f()) {

        }
        loadingView.setState(PointsLoadingView.State.FALL);
    }

    @Override
    public void c(b_2 frame) {
        showLoading();
        loadingView.setState(PointsLoadingView.State.LOADING);
    }

    @Override
    public void d(b_2 frame) {
        loadingView.setState(PointsLoadingView.State.RISE);
    }
}
