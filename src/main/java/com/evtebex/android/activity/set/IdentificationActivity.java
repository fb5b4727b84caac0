/*
 * Collects a name and an ID number. When both are filled in, it opens IdentifySuccessActivity with
 * the name in the "identiname" extra. Nothing is sent to a server, and only the name is passed on.
 * The title bar's back icon closes the screen.
 */
package com.evtebex.android.activity.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;

public class IdentificationActivity extends Activity {

	private Context context;

	private Intent intent;

	private EditText nameInput;
	private EditText idInput;
	private Button saveButton;

	private String name;
	private String idNumber;

	private TextView errorText;
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftIcon(R.drawable.back_nav);

		titleBar.setTitle("实名认证");

		titleBar.setLeftIconClickListener(titleClickListener);
	}

	/**
	 * The switch has only a default branch, so any click on a title icon finishes the screen.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}

			IdentificationActivity.this.finish();
		}
	};

	private void initViews() {
		nameInput = (EditText) findViewById(R.id.et_name);
		idInput = (EditText) findViewById(R.id.et_identi);
		saveButton = (Button) findViewById(R.id.btn_save_identi);

		errorText = (TextView) findViewById(R.id.tv_identiinfo_error);
		errorText.setVisibility(View.INVISIBLE);

		saveButton.setOnClickListener(saveClickListener);
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save_identi:

				name = nameInput.getText().toString();
				idNumber = idInput.getText().toString();

				// Both fields must be non-empty, and a single empty one shows errorText.
				// Whitespace counts as content, so " " passes this check.
				if (!name.isEmpty() && !idNumber.isEmpty()) {
					intent = new Intent(context, IdentifySuccessActivity.class);
					intent.putExtra("identiname", name);
					// This screen stays open underneath the success screen, so going back returns
					// to the filled-in form.
					startActivity(intent);
				} else {
					errorText.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_identification);
		context = getApplicationContext();

		initTitleBar();
		initViews();
	}
}
