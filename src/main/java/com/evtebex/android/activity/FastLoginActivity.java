/*
 * Drives an SMS-code login screen. The send button starts a countdown, reads both fields and posts
 * the phone number to a register-state check. The reply reaches handleRegisterState through the
 * handler, which requests a code, opens RegisterActivity with the number, or shows the error text.
 * The login button posts the number and code; a successful reply is saved to Preferences and opens
 * MainpageActivity. The phone and verCode fields are shared state filled by readInputs, so
 * readInputs must run before checkRegisterState or login.
 */
package com.evtebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.CodeCountDownTimer;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.OkHttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.http.SyncHttpPoster;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

public class FastLoginActivity extends BaseActivity {

	/**
	 * Built in initTimer around sendVerButton and started on every valid send click, whatever the
	 * server later answers.
	 */
	private CodeCountDownTimer timer;
	private Intent intent;

	private EditText phoneEdit;
	private EditText verCodeEdit;

	private String phone;
	private String verCode;
	private Button sendVerButton;
	private Button loginButton;
	private Activity activity;
	private TextView errorText;
	private Preferences prefs;

	private String url;
	private String token;
	private int userType;
	private int isWorker;
	private int memberId;
	
	/**
	 * Read by sendVerificationCode as its gate; handleRegisterState sets it true just before
	 * calling it, and false when the number is rejected.
	 */
	private boolean canSendCode = false;

	/**
	 * onResponse calls handleMessage directly on the OkHttp callback thread, so posting a Runnable
	 * moves the parsing and view changes onto this Handler's thread, the main thread where the
	 * activity creates it; only what == 1 is acted on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				handler.post(new Runnable() {
					public void run() {
						handleRegisterState(msg.obj.toString());
					}
				});
			}
		}
	};
	/**
	 * Uses the first element of the "data" array; with code 200, is_mobile "0" and is_registe "0"
	 * request a code, is_mobile "0" with any other is_registe opens RegisterActivity carrying the
	 * number as "phonenumber", and any other is_mobile shows the error; a non-200 code changes
	 * nothing on screen.
	 */
	private void handleRegisterState(String data) {
		JSONObject jb = JSON.parseObject(data);
			if (jb.getIntValue("code") == 200) {
				JSONObject obj = jb.getJSONArray("data").getJSONObject(0);
				String mobile = obj.getString("mobile");
				String isMobile = obj.getString("is_mobile");
				String isRegiste = obj.getString("is_registe");
				errorText.setVisibility(View.GONE);
				if (isMobile.equals("0")) {
					if (isRegiste.equals("0")) {
						canSendCode = true;
						sendVerificationCode(mobile);
					} else {
						intent = new Intent(activity, RegisterActivity.class);
						intent.putExtra("phonenumber", mobile);
						startActivity(intent);
					}
				} else {
					canSendCode = false;
					errorText.setVisibility(View.VISIBLE);
				}
			} 
	}
	/**
	 * An empty number or code only shows the error text and sends nothing; otherwise the number
	 * and code are URL-encoded into a form body with a raw timestamp and an empty token, and
	 * onFailure leaves the screen unchanged.
	 */
	private void login(String account, String smsCode) {
		if (account.equals("")|| smsCode.equals("")){
			errorText.setVisibility(View.VISIBLE);
			return;
		}
		
		String timestamp = TimeUtils.currentTimestamp();
		// Cleared before the request; a successful reply replaces it with the server's token.
		token = "";
		String postData = "member_mobile=" + encodeParam(account) + "&member_sms="
				+ encodeParam(smsCode) + "&time=" + timestamp + "&token=" + token;
		url = "https://api.example:8766/v1/loginsms";
		HttpPoster.post(url, postData, new ResponseCallback() {

			@Override
			public void onSuccess(ApiResult result) {
				if (result.success) {
					errorText.setVisibility(View.INVISIBLE);
					JSONObject obj = JSON.parseObject(result.message); // 转为多层嵌套的JSON
					JSONObject data = obj.getJSONObject("data");
					// MainpageActivity opens whenever "data" is present, but the stored values are
					// written only when it has at least one entry; without "data" nothing happens.
					if (data != null){
						if (data.size() > 0) {
							token = data.getString("token");
							userType = data.getIntValue("user_type");
							isWorker = data.getIntValue("is_worker");
							memberId = data.getIntValue("member_id");
							int wMemberId=data.getIntValue("w_member_id");
							int appMode=data.getIntValue("appmode");
							// Each value stored here is read from the reply's "data" object except
							// username and password, which are the values typed on this screen.
							prefs.putString("username", account);
							prefs.putString("password", smsCode);
							prefs.putString("token", token);
							prefs.putInt("user_type", userType);
							prefs.putInt("member_id", memberId);
							prefs.putInt("is_worker", isWorker);
							prefs.putInt("w_member_id", wMemberId);
							prefs.putInt("appmode", appMode);
							// 登录成功
							Preferences.getInstance(activity).putBoolean("islogin", true);
						}
						intent = new Intent(activity, MainpageActivity.class);
						startActivity(intent);
					}
				} else {
					errorText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String str) {
			}
		});
	}


	/**
	 * Form-encodes a value so separators in user input cannot split fields, e.g. "+86 1" becomes
	 * "%2B86+1"; UTF-8 is always supported, so the checked exception is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Does nothing unless canSendCode is true; postSync blocks, so the request runs on a new
	 * thread and only the logging of the outcome returns to the UI thread.
	 */
	private void sendVerificationCode(final String phoneNumber) {
		if (canSendCode) {
			new Thread(new Runnable() {
				public void run() {
					String postData = "phone="+encodeParam(phoneNumber);
					url = "https://api.example:8766/v1/codes/get";
					final ApiResult result = SyncHttpPoster.postSync(url, postData);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (result.success) {
								Log.d("xm", "send vertification success");
							} else {
								Log.e("error", "服务器获取数据失败");
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Dispatches on view id; the send branch needs a non-empty phone field and starts the
	 * countdown before the check, so the button counts down even if the check fails.
	 */
	private class FastLoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_send_ver:
				if (phoneEdit.getText() != null && !"".equals(phoneEdit.getText().toString())) {
					timer.start();
					readInputs();
					checkRegisterState();
				}
				break;
			case R.id.btn_Login:
				readInputs();
				login(phone, verCode);
				break;
			default:
				break;
			}
		}

	}

	private void initTimer() {
		// Passes 60000 and 1000, the same total as the forgot-password screen but a smaller second
		// argument.
		timer = new CodeCountDownTimer(sendVerButton, 60000, 1000);
	}

	private void bindViews() {
		phoneEdit = (EditText) findViewById(R.id.et_phone_number);
		verCodeEdit = (EditText) findViewById(R.id.et_ver);

		sendVerButton = (Button) findViewById(R.id.bt_send_ver);
		errorText = (TextView) findViewById(R.id.tv_login_error);
		loginButton = (Button) findViewById(R.id.btn_Login);

		// Each button gets its own listener instance; behaviour depends only on the clicked view's
		// id.
		sendVerButton.setOnClickListener(new FastLoginClickListener());
		loginButton.setOnClickListener(new FastLoginClickListener());
	}

	private void readInputs() {
		phone = phoneEdit.getText().toString();
		verCode = verCodeEdit.getText().toString();
		Log.d("xm", " getData 手机号："+phone);
	}

	/**
	 * Every click ends in finish(); a click on title_rightIco also shows a toast first.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_rightIco:
				Toast.makeText(FastLoginActivity.this, "我是提交按钮",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			finish();
		}
	};

	private void initTitleBar() {
		TitleBar tb = new TitleBar(this);
		tb.setTitle("快捷登录").setLeftIcon(R.drawable.back_nav)
				.setLeftIconClickListener(titleClickListener);
	}

	/**
	 * The layout must be set before bindViews looks up views, and bindViews must run before
	 * initTimer because the timer takes sendVerButton.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_login);
		activity = this;
		prefs = Preferences.getInstance(activity);
		initTitleBar();
		bindViews();
		initTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 通过输入手机号判断该手机号用户的注册状态
	 */
	public void checkRegisterState() {
		String timestamp = TimeUtils.currentTimestamp();
		token = "";
		url = "https://api.example:8766/v1/user/getUserRegisterState";
		FormBody body = new FormBody.Builder()
				.add("mobiles", phone)
				.add("time",timestamp)
				.add("token", token)
				.build();
		OkHttpPoster.post(url, body, new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						errorText.setVisibility(View.VISIBLE);
					}
				});
				Log.e("error", "服务器获取数据失败");
			}
			
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Log.d("xm", "OKHttpPost onResponse call: "+call.toString());
				String data = response.body().string();
				Message message = new Message();
				message.what = 1;
				message.obj = data;
				// Runs handleMessage on this callback thread instead of queueing it; the handler's
				// own post moves the work to the main thread.
				handler.handleMessage(message);
			}
		});
	}
}
