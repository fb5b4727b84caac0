/*
 * Arranges children left to right and wraps to a new row when the next child, with its side
 * margins, would pass the width inside the padding. onMeasure measures every child and adds up row
 * widths and heights to size the group unless a dimension is EXACTLY. onLayout repeats the same
 * wrapping on the measured sizes, stores each row's views and height, then places the children row
 * by row from the top-left padding corner. Both passes cast every child's layout params to
 * MarginLayoutParams, which generateLayoutParams supplies for inflated children.
 */
package com.evtebex.android.activity.search.s;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Children grouped per row by the last onLayout pass, matched by index to rowHeights.
     */
    private List<List<View>> rowViews = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning MarginLayoutParams lets XML margins on children be read, and the casts in
     * onMeasure and onLayout depend on it.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clearing first keeps rows from an earlier layout pass from being placed again.
        rowViews.clear();
        rowHeights.clear();
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineViews = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The test is strict: with an inner width of 300 and a row already 200 wide, a child
            // 80 wide with 10 and 10 margins totals 300 and stays; at 81 it wraps.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width
                    - getPaddingLeft() - getPaddingRight()) {
                rowHeights.add(lineHeight);
                rowViews.add(lineViews);

                lineWidth = 0;
                // The new row's height starts from this child; the steps below then add its width
                // and keep the maximum.
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);
        }
        // The last row never triggers a wrap inside the loop, so it is stored here; with no
        // children this stores one empty row of height 0.
        rowHeights.add(lineHeight);
        rowViews.add(lineViews);
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNum = rowViews.size();

        for (int i = 0; i < lineNum; i++) {
            lineViews = rowViews.get(i);
            lineHeight = rowHeights.get(i);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children still belong to a row, but here they are not positioned and do not
                // advance left.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Each child sits inside its margins, and left then moves past the child and both
                // side margins.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
            }
            // The next row restarts at the left padding and moves down by the tallest
            // margin-inclusive height of the row just placed.
            left = getPaddingLeft();
            top += lineHeight;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // measureChild is given the group's own specs, so measured sizes exclude margins,
            // which are added to the row sums below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;
            // Same wrap rule as onLayout, but childWidth here already includes the margins.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft()
                    - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;

                height += lineHeight;
                lineHeight = childHeight;

            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The final row is closed here because no later child would trigger a wrap; with zero
            // children the loop never runs and both sizes stay 0.
            if (i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }

        }

        // EXACTLY takes the given size; otherwise the widest row plus side padding and the summed
        // row heights plus top and bottom padding are used, e.g. rows 250 and 180 wide, 40 and 30
        // tall, padding 8 each side gives 266 by 86.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth
                        : width + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight
                        : height + getPaddingTop() + getPaddingBottom());

    }
}
