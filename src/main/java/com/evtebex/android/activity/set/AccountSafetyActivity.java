/*
 * Shows the account and security menu: a title bar whose back icon finishes the page, and five
 * rows that share one click listener. The listener switches on the clicked view's id to start the
 * matching settings activity. onCreate sets the layout before the title bar and rows are looked
 * up.
 */
package com.evtebex.android.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;

/**
 * 账户与安全
 */
public class AccountSafetyActivity extends BaseActivity {

	private TextView changePwdText;
	private TextView savePwdText;
	private TextView meiyoNumText;
	private TextView identificationText;
	private TextView vertifyPhoneText;

	/**
	 * Reused by every click, so it only ever holds the most recently launched intent.
	 */
	private Intent intent;

	private View.OnClickListener accountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case starts a new activity and leaves this one open, so back returns to the
			// menu.
			switch (v.getId()) {
			case R.id.tv_account_change_pwd: // 修改密码
				intent = new Intent(AccountSafetyActivity.this, ChangePwdActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_account_save_pwd: // 设置密码
				intent = new Intent(AccountSafetyActivity.this, SavePwdActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_account_meiyo_num: // 美呦号
				intent = new Intent(AccountSafetyActivity.this, MeiyoNumActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_account_identification: // 实名认证
				intent = new Intent(AccountSafetyActivity.this, IdentificationActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_account_vertify_phone: // 验证手机
				intent = new Intent(AccountSafetyActivity.this, VertifyPhoneActivity.class);
				startActivity(intent);
				break;
			// Ids other than the five rows do nothing.
			default:
				break;
			}
		}
	};

	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AccountSafetyActivity.this.finish();
		}
	};

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftIcon(R.drawable.back_nav);
		titleBar.setTitle("账户与安全");
		titleBar.setLeftIconClickListener(titleClickListener);
	}

	private void initViews() {
		changePwdText = (TextView) findViewById(R.id.tv_account_change_pwd);
		savePwdText = (TextView) findViewById(R.id.tv_account_save_pwd);
		meiyoNumText = (TextView) findViewById(R.id.tv_account_meiyo_num);
		identificationText = (TextView) findViewById(R.id.tv_account_identification);
		vertifyPhoneText = (TextView) findViewById(R.id.tv_account_vertify_phone);

		// All five rows share one listener, so adding a row means both a setOnClickListener call
		// here and a case in the switch.
		changePwdText.setOnClickListener(accountClickListener);
		savePwdText.setOnClickListener(accountClickListener);
		meiyoNumText.setOnClickListener(accountClickListener);
		identificationText.setOnClickListener(accountClickListener);
		vertifyPhoneText.setOnClickListener(accountClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because initViews finds the rows in it.
		setContentView(R.layout.activity_account_safety);
		initTitleBar();
		initViews();
	}
}
