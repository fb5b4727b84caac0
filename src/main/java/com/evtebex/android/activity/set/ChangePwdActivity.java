/*
 * Lets a signed-in member change their password. The save button checks the three fields and posts
 * the change; the title bar either closes the screen or opens ForgetPwdActivity. onCreate must set
 * the layout and context before initTitleBar and initViews, because the listeners use the views
 * and context found there. The token and member_id stored in Preferences are sent with a fresh
 * timestamp, and the screen closes only when the post reports success.
 */
package com.evtebex.android.activity.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.ForgetPwdActivity;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePwdActivity extends Activity {

	/**
	 * Application context set in onCreate, used for Preferences and for the Intent to
	 * ForgetPwdActivity.
	 */
	private Context context;

	private Intent intent;

	private EditText oldPwdInput;
	private EditText newPwdInput;
	private EditText confirmPwdInput;
	private Button saveButton;

	private String oldPwd;
	private String newPwd;
	private String confirmPwd;

	private TextView errorText;

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftIcon(R.drawable.back_nav);
		titleBar.setRightIcon(R.drawable.right_into);

		titleBar.setTitle("修改密码");

		titleBar.setLeftIconClickListener(titleClickListener);
		titleBar.setRightIconClickListener(titleClickListener);
	}

	/**
	 * Shared by both title icons. The right-icon case has no break, so after ForgetPwdActivity
	 * starts, control falls into default and this screen finishes as well. The left icon only
	 * finishes.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_rightIco:
				intent = new Intent(context, ForgetPwdActivity.class);
				startActivity(intent);
			default:
				break;
			}

			ChangePwdActivity.this.finish();
		}
	};

	private void initViews() {
		oldPwdInput = (EditText) findViewById(R.id.et_oldpwd);
		newPwdInput = (EditText) findViewById(R.id.et_newpwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_newpwd2);
		saveButton = (Button) findViewById(R.id.btn_save_allpwd);

		errorText = (TextView) findViewById(R.id.tv_pwd_error);
		errorText.setVisibility(View.INVISIBLE);

		saveButton.setOnClickListener(saveClickListener);
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save_allpwd:

				oldPwd = oldPwdInput.getText().toString();
				newPwd = newPwdInput.getText().toString();
				confirmPwd = confirmPwdInput.getText().toString();

				// If any field is empty the click does nothing and shows no message. errorText is
				// used only when the new password and its confirmation differ.
				if (!oldPwd.isEmpty() && !newPwd.isEmpty()
						&& !confirmPwd.isEmpty()) {
					if (!newPwd.equals(confirmPwd)) {
						errorText.setVisibility(View.VISIBLE);
					} else {
						String time = TimeUtils.currentTimestamp();
						String token = Preferences.getInstance(context).getString(
								"token");

						int member_id = Preferences.getInstance(context).getInt(
								"member_id");

						String url = "https://api.example:8766/v1/updatePwd";
						// Both passwords go through encodeParam so that characters such as & or =
						// cannot split the form body. For example, "a&b" is sent as a%26b.
						// member_id, time and token are appended as they are.
						String params = "old_pwd=" + encodeParam(oldPwd) + "&new_pwd=" + encodeParam(newPwd)
								+ "&member_id=" + member_id + "&time=" + time
								+ "&token=" + token;
						HttpPoster.post(url, params, new ResponseCallback() {
							@Override
							public void onSuccess(ApiResult apiResult) {
								ChangePwdActivity.this.finish();
							}

							@Override
							public void onFailure(String error) {
								// A failure is only logged. The screen stays open and the fields
								// keep their text.
								Log.d("xm", "onError: e:" + error);
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Percent-encodes one form value as UTF-8. Every Java platform must support UTF-8, so the
	 * checked exception is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_pwd);
		context = getApplicationContext();

		initTitleBar();
		initViews();
	}
}
