/*
 * Sets a password from two entries and posts them to the updatePwd endpoint with the stored
 * member_id, the token and a fresh timestamp. A loading dialog covers the request. Success closes
 * the screen, while failure hides the dialog and shows errorText. onCreate must create
 * loadingDialog before the save button can be clicked, since the click handler shows it first.
 */
package com.evtebex.android.activity.set;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SavePwdActivity extends Activity {

	private Activity activity;

	private EditText pwdInput;
	private EditText pwdConfirmInput;
	private Button saveButton;

	private String pwd;
	private String pwdConfirm;

	private TextView errorText;

	private DialogHelper loadingDialog;

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftIcon(R.drawable.back_nav);
		titleBar.setTitle("设置密码");
		titleBar.setLeftIconClickListener(titleClickListener);
	}

	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}

			SavePwdActivity.this.finish();
		}
	};

	private void initViews() {
		pwdInput = (EditText) findViewById(R.id.et_pwd);
		pwdConfirmInput = (EditText) findViewById(R.id.et_pwd2);
		saveButton = (Button) findViewById(R.id.btn_save_pwd);

		errorText = (TextView) findViewById(R.id.tv_pwd_error);
		errorText.setVisibility(View.INVISIBLE);

		saveButton.setOnClickListener(saveClickListener);
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save_pwd:
				// The dialog is shown before the fields are read. The null checks below always
				// pass because toString yields a string, so every click posts, and one of the
				// callbacks later dismisses the dialog.
				loadingDialog.showMessage("保存中...");
				pwd = pwdInput.getText().toString();
				pwdConfirm = pwdConfirmInput.getText().toString();

				if (null != pwd && null != pwdConfirm) {

					String time = TimeUtils.currentTimestamp();
					String token = Preferences.getInstance(activity).getString(
							"token");

					int member_id = Preferences.getInstance(activity).getInt(
							"member_id");

					String url = "https://api.example:8766/v1/updatePwd";
					// The first entry goes out as old_pwd and the second as new_pwd, each
					// percent-encoded. For input "p&1" the value sent is p%261. The two entries
					// are not compared here, and empty values are sent too.
					String params = "old_pwd=" + encodeParam(pwd) + "&new_pwd=" + encodeParam(pwdConfirm)
							+ "&member_id=" + member_id + "&time=" + time
							+ "&token=" + token;
					HttpPoster.post(url, params, new ResponseCallback() {
						@Override
						public void onSuccess(ApiResult apiResult) {
							loadingDialog.dismiss();
							SavePwdActivity.this.finish();
						}

						@Override
						public void onFailure(String error) {
							Log.d("xm", "onError: e:" + error);
							loadingDialog.dismiss();
							// errorText is the only feedback for a failed request. It is never
							// hidden again, because the only other outcome, success, closes the
							// screen.
							errorText.setVisibility(View.VISIBLE);
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same UTF-8 form encoding as the change-password screen. UTF-8 is always available, so the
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

		setContentView(R.layout.activity_save_pwd);
		activity = this;
		loadingDialog = new DialogHelper(activity);

		initTitleBar();
		initViews();
	}
}
