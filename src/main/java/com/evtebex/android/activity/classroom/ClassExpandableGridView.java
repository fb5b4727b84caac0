/*
 * A GridView that, while expanded (the default), measures itself at the full height of all its
 * rows instead of the height its parent offers, so it can sit inside a scrolling container and
 * show everything; setExpanded(false) restores normal GridView measuring.
 */
package com.evtebex.android.activity.classroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 可以根据自己内容展开的gridview
 */
public class ClassExpandableGridView extends GridView {

	boolean expanded = true;


	public ClassExpandableGridView(Context context) {
		super(context);
	}

	public ClassExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否展开
	 */
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpanded()) {
			// measure with an effectively unlimited height so every row is laid out
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			// The shift keeps the size within the 30 bits a MeasureSpec leaves for size, since its
			// top two bits hold the mode.
			super.onMeasure(widthMeasureSpec, expandSpec);

			// Copies the full measured height into the layout params so later layout passes keep
			// it.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public ClassExpandableGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
