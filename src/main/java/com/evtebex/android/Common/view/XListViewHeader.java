/*
 * Pull-down header for a list: the caller drives its visible height through setVisiableHeight,
 * while setState switches between the normal, ready and refreshing looks. The inflated layout sits
 * in a container that starts at height 0 and grows with the pull. Gravity BOTTOM keeps the
 * contents anchored to the bottom edge as it grows. The arrow flips up on entering ready and back
 * down on returning from ready to normal, and a progress view replaces it while refreshing.
 */
package com.evtebex.android.Common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtebex.android.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout container;
	private ImageView arrow;
	private TextView hintText;
	private View progressBar;
	private int state = 0;
	private Animation rotateUp;
	private Animation rotateDown;
	private final int animDuration = 180;

	public XListViewHeader(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initViews(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(container, lp);
		setGravity(Gravity.BOTTOM);

		// These lookups search this view's children, which include the container added just above,
		// so they must run after addView.
		arrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = findViewById(R.id.xlistview_header_progressbar);

		// Both rotations pivot on the arrow's center, last 180 ms and keep their end angle through
		// setFillAfter, so the arrow stays flipped between state changes.
		rotateUp = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(animDuration);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(animDuration);
		rotateDown.setFillAfter(true);
	}

	public int getVisiableHeight() {
		// Reads the height last set by setVisiableHeight (0 from the constructor), not the
		// measured height.
		return container.getLayoutParams().height;
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// A call with the current state is ignored, so the flip animations only run on a real
		// change.
		if (state == this.state)
			return;

		if (state == STATE_REFRESHING)// 显示进度
		{
			arrow.clearAnimation();
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else// 显示箭头图片
		{
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			if (this.state == STATE_READY) {
				arrow.startAnimation(rotateDown);
			}
			if (this.state == STATE_REFRESHING) {
				arrow.clearAnimation();
			}
			hintText.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			// Always true here because of the early return above; coming from normal or
			// refreshing, the arrow is reset and rotated up.
			if (this.state != STATE_READY) {
				arrow.clearAnimation();
				arrow.startAnimation(rotateUp);
				hintText.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			hintText.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			break;
		}

		this.state = state;
	}

	/**
	 * 设置显示高度
	 * 
	 * @param height
	 */
	public void setVisiableHeight(int height) {
		// Example: -15 becomes 0, so the container never gets a negative height.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;
}
