/*
 * Extends VideoView so it can force its measured size and turn touch gestures into callbacks. Each
 * measure pass lets VideoView measure first, then replaces the result with the spec sizes, or with
 * the fixed size when both fixed values are positive. While the view is its own touch listener it
 * tracks the last touch point and reports finger-up events and mostly horizontal or mostly
 * vertical moves to a StateListener. bindActivity removes that listener for use inside the banner.
 */
package com.evtebex.android.banner;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class CustomVideoView extends VideoView implements View.OnTouchListener {
    private int fixedWidth;
    private int fixedHeight;
    private float lastX;
    private float lastY;
    /**
     * Pixel distance a move must exceed on one axis, while staying under it on the other, to count
     * as a scroll in that direction.
     */
    private int scrollThreshold = 30;
    private StateListener stateListener;

    private Context context;

    public CustomVideoView(Context context) {
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // onTouch calls the StateListener directly, so setStateListener must be called before
        // touches arrive while this listener is in place.
        this.setOnTouchListener(this);
    }

    /**
     * Used in the banner: touches go to the ViewPager, and the video plays once it is prepared.
     */
    public void bindActivity(Activity activity) {
        setOnTouchListener(null);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
            }
        });
    }

    public void setFixedSize(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both values must be positive: setFixedSize(640, 0) has no effect, and the spec sizes are
        // used.
        if (fixedWidth > 0 && fixedHeight > 0) {
            width = fixedWidth;
            height = fixedHeight;
        }
        // Overrides whatever super.onMeasure set, so the size follows the spec or fixed values
        // rather than the video's own proportions.
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                stateListener.onTouchUp();
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Distances run from the previous event, not from the down point, because lastX
                // and lastY are refreshed after each move. With a threshold of 30, a move of (40,
                // 10) reports a horizontal scroll of 40, (40, 35) reports nothing, and exactly 30
                // on an axis counts for neither direction.
                float xDistance = x - lastX;
                float yDistance = y - lastY;

                if (Math.abs(xDistance) > scrollThreshold && Math.abs(yDistance) < scrollThreshold) {
                    stateListener.onHorizontalScroll(xDistance);
                }
                if (Math.abs(xDistance) < scrollThreshold && Math.abs(yDistance) > scrollThreshold) {
                    stateListener.onVerticalScroll(yDistance);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true consumes every event, so the view goes on receiving the move and up
        // events of each gesture.
        return true;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface StateListener {
        void onTouchUp();

        void onVerticalScroll(float yDistance);

        void onHorizontalScroll(float xDistance);
    }
}
