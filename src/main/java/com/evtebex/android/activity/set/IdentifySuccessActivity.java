/*
 * Shows the name that IdentificationActivity passes in the "identiname" extra, and its title icons
 * only close the screen. onCreate must read the extra and call initViews before showName, which
 * needs both name and nameText.
 */
package com.evtebex.android.activity.set;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;

public class IdentifySuccessActivity extends Activity {

	private Context context;

	private TextView nameText;

	private String name;
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}

			IdentifySuccessActivity.this.finish();
		}
	};

	private void initViews() {
		nameText = (TextView) findViewById(R.id.tv_identi_name);

	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftIcon(R.drawable.back_nav);
		titleBar.setTitle("实名认证");
		titleBar.setLeftIconClickListener(titleClickListener);
		titleBar.setRightIconClickListener(titleClickListener);
	}

	private void showName() {
		// Both checks test the same thing, and an empty name sets empty text, so the shown text
		// equals name either way. The extra must be present: getStringExtra returns null when it
		// is absent, and name.equals would then throw.
		if (!name.equals("")&&!name.isEmpty()) {
			nameText.setText(name);
		} else {
			nameText.setText("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identify_success);
		context = getApplicationContext();

		name = getIntent().getStringExtra("identiname");

		initTitleBar();
		initViews();
		showName();
	}
}
