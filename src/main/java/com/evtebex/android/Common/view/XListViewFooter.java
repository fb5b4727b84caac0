/*
 * Footer row for a list that shows a hint text, a loading animation, or nothing, depending on an
 * int state passed to setState. Its inner content view is collapsed, restored or given a bottom
 * margin by editing its layout params, which hide, show and setBottomMargin share. Those methods
 * cast the content view's params to LinearLayout.LayoutParams, so its parent in the inflated
 * layout must be a LinearLayout.
 */
package com.evtebex.android.Common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtebex.android.R;

public class XListViewFooter extends LinearLayout {
	private View content;
	private ImageView loadingImage;
	AnimationDrawable loadingAnimation;
	private TextView hintText;
	/**
	 * Starts at 1, but the constructor never calls setState, so the views keep the inflated
	 * layout's look until the first setState call.
	 */
	int state = 1;
	private Context context;

	public XListViewFooter(Context context) {
		super(context);
		initViews(context);
	}

	@SuppressLint("ResourceType")
	private void initViews(Context context) {
		this.context = context;
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(
				this.context).inflate(R.layout.xlistview_footer, null);

		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(moreView);

		content = moreView.findViewById(R.id.xlistview_footer_content);
		loadingImage = (ImageView) moreView.findViewById(R.id.ivLoading);
		loadingAnimation = (AnimationDrawable) getContext().getResources()
				.getDrawable(R.anim.loading_3);
		// The animation is started before it is attached to the image; state 2 attaches this same
		// instance again.
		loadingAnimation.start();
		loadingImage.setImageDrawable(loadingAnimation);
		hintText = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void hide() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// Height 0 collapses the content without changing its visibility; show restores
		// wrap_content.
		lp.height = 0;
		content.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		return lp.bottomMargin;
	}

	public void setBottomMargin(int height) {
		// Negative values are ignored, so the last accepted margin stays in place.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.bottomMargin = height;
		content.setLayoutParams(lp);
	}

	public void setState(int state) {
		this.state = state;

		// Every view is hidden first, so each branch only turns on what it shows. State 1 shows
		// the ready hint, 2 the hint plus the loading image, 3 only the content area, and any
		// other value hides the content.
		loadingImage.setVisibility(View.INVISIBLE);
		hintText.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		if (state == 1) {
			hintText.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			hintText.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			hintText.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			loadingImage.setImageDrawable(loadingAnimation);
			hintText.setText(R.string.pull_to_refresh_refreshing_label1);
		} else if (state == 3) {
			hintText.setVisibility(View.GONE);
			loadingImage.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		} else {
			hintText.setVisibility(View.GONE);
			hintText.setText(R.string.xlistview_footer_hint_normal);
			content.setVisibility(View.GONE);
		}
		requestLayout();
	}
}
