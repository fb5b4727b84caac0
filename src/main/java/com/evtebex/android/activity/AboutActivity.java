/*
 * Shows a fixed screen: onCreate only inflates the about layout and adds no other behavior.
 */
package com.evtebex.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evtebex.android.R;

public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

}
