/*
 * Builds a screen frame: a title bar pinned to the top, plus one replaceable content view laid out
 * below the view with id titleBar. The bar is inflated from a layout. Its left icon, right icon,
 * right text and middle title are set through setters that skip any view the layout lacks. A touch
 * that goes down within 40 pixels of the left edge and below the bar is intercepted, and the rest
 * of that gesture goes to a SwipeBackHelper. The helper's swipe-back callback is forwarded to the
 * overridable onSwipeBack.
 */
package com.evtebex.android.Common.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.util.DensityUtil;

public class TitleBar extends RelativeLayout {

	private Context context = null;
	private LinearLayout bar = null;

	private ImageView leftItem = null;
	private ImageView rightItem = null;
	
	private TextView middleText = null;
	private TextView rightTextView = null;

	/**
	 * Left-edge width in raw pixels, compared directly with MotionEvent x coordinates, so it is
	 * not scaled for screen density.
	 */
	private final int edgeWidth = 40;
	protected View content = null;
	/**
	 * Set by setRightTextView and never cleared here; once true, getTBRightItem returns the right
	 * text view instead of the right icon.
	 */
	private boolean rightTextShown = false;

	public void onSwipeBack() {
	};

	/**
	 * Called when the back button is clicked. It does nothing unless a subclass overrides it.
	 */
	public void onBackClick() {
	}

	/**
	 * Receives every event that reaches onTouchEvent; its swipe-back callback calls the outer
	 * onSwipeBack, so subclasses override that method rather than the helper.
	 */
	private SwipeBackHelper touchHandler = new SwipeBackHelper() {
		@Override
		public void onSwipeBack() {
			TitleBar.this.onSwipeBack();
		}
	};

	public TitleBar(Context context) {
		super(context);

		this.context = context;

		LinearLayout container = new LinearLayout(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(container, lp);

		initViews();
	}

	private void initViews() {
		bar = (LinearLayout) View.inflate(context, R.layout.titlebar, null);

		leftItem = (ImageView) bar.findViewById(R.id.titlebar_left);
		rightItem = (ImageView) bar.findViewById(R.id.titlebar_right);
		rightTextView = (TextView) bar.findViewById(R.id.titlebar_right_textview);
		middleText = (TextView) bar.findViewById(R.id.titlebar_middle_text);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bar.setLayoutParams(lp);
		addView(bar);
	}
	public View getTBLeftItem() {
		return findViewById(R.id.titlebar_left);
	}

	public View getTBMiddleText() {
		return findViewById(R.id.titlebar_middle_text);
	}

	public View getTBRightItem() {
		return rightTextShown ? findViewById(R.id.titlebar_right_textview) : findViewById(R.id.titlebar_right);
	}
	
	public View getTitleBar() {
		return findViewById(R.id.titleBar);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				View titleBar = getTitleBar();
				if(titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
					int height = titleBar.getHeight();
					// Example: with a 120 px bar, a down at x 30, y 200 is intercepted, while a
					// down at x 30, y 80 falls through to the default handling.
					intercept = (ev.getX() < edgeWidth && ev.getY() > height);
				} else {
					// Without a visible bar view, a fixed 43 dp, converted to pixels, is used as
					// the top limit instead of the bar height.
					intercept = (ev.getX() < edgeWidth && ev.getY() > DensityUtil.dipToPx(getContext(), 43.0F));
				}
				break;
			}
		}

		return intercept ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns whatever the helper reports; this runs for intercepted gestures and for touches
		// that no child consumed.
		return touchHandler.handleTouch(event);
	}

	public void setContent(int layoutId){
		// The layout's root must be a ViewGroup, or the cast throws ClassCastException.
		setContent((ViewGroup)View.inflate(context, layoutId, null));
	}
	
	public void setContent(View v){
		// Only one content view is kept: the previous one is removed before the new one is added.
		if(content != null){
			removeView(content);
		}
		content = v;
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Fills the space from just below the view with id titleBar down to the bottom edge of
		// this layout.
		lp.addRule(RelativeLayout.BELOW, R.id.titleBar);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(v, lp);
	}

	public void setLeftViewResource(int resId) {
		if (leftItem != null)
			leftItem.setImageResource(resId);
	}

	public void setRightTextView(String text) {
		rightTextShown = true;
		if (rightTextView != null)
			rightTextView.setText(text);
	}

	public void setRightViewResource(int resId) {
		if (rightItem != null)
			rightItem.setImageResource(resId);
	}

	public void setTextTittle(int resId) {
		if (middleText != null)
			middleText.setText(resId);
	}

	public void setTextTittle(String text) {
		if (middleText != null)
			middleText.setText(text);
	}
}
