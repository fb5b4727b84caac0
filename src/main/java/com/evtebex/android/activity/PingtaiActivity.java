/*
 * Shows the feedback page layout under a title bar whose back icon finishes the activity; nothing
 * else happens on this page.
 */
package com.evtebex.android.activity;

import android.os.Bundle;
import android.view.View;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;

/**
 * 意见反馈
 */
public class PingtaiActivity extends BaseActivity {

	/**
	 * Held as a field so one listener instance is created with the activity and handed to the
	 * title bar in onCreate.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PingtaiActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingtai);
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftIcon(R.drawable.back_nav);
		titleBar.setTitle("意见反馈");
		titleBar.setLeftIconClickListener(titleClickListener);
	}
}
