/*
 * Abstract activity base that puts every screen inside a TitleBar: onCreate builds the bar and
 * makes it the window content, and subclasses pass their layout to setContent, which hands it to
 * the bar. A tap on the bar's left view and the system back both end in onBackPressed, which adds
 * a custom exit transition.
 */
package com.evtebex.android.Common.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evtebex.android.R;

public abstract class NewMobileActivity extends BaseActivity2 {

	protected TitleBar titleBar;

	protected ViewGroup contentView;

	/**
	 * 初始化titleBar,默认显示
	 */
	private void initTitleBar() {
		titleBar = new TitleBar(this) {
			@Override
			public void onBackClick() {
				super.onBackClick();
				NewMobileActivity.this.onBackPressed();
			}
		};

		titleBar.setBackgroundColor(getResources().getColor(R.color.colorBg));
		// The title bar becomes the whole content view, so a later setContentView would replace
		// it.
		setContentView(titleBar);

		// Must follow setContentView, because getTitleBarLeft finds the view through the window's
		// content.
		setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewMobileActivity.this.onBackPressed();
			}
		});
	}

	public View getTitleBarLeft() {
		return this.findViewById(R.id.titlebar_left);
	}


	public void setBackListener(View.OnClickListener listener) {
		if (listener != null) {
			getTitleBarLeft().setOnClickListener(listener);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	public void setContent(View view) {
		if (titleBar != null) {
			contentView = (ViewGroup) view;
		}
		titleBar.setContent(contentView);
	}

	/**
	 * 右侧控件类型
	 */
	public enum RightViewType {
		IMAGEVIEW, TEXTVIEW
	}
}
