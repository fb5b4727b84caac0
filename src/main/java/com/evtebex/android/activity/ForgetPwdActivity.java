/*
 * Drives a password-reset screen. The send button starts a countdown, reads the fields and asks
 * the server for the number's register state, and an accepted number gets a verification code
 * request. Submitting posts the number, new password and code while a progress dialog shows. Any
 * successful response goes through the handler, which clears the task stack into LoginActivity.
 * initData must follow bindViews, since the timer wraps sendVerButton and resetPassword needs the
 * progress dialog it creates.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.CodeCountDownTimer;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ForgetPwdActivity extends BaseActivity {
	
	private CodeCountDownTimer timer;
	private Button sendVerButton;

	private EditText phoneEdit;
	private EditText verCodeEdit;
	private EditText passwordEdit;
	private String phone;
	private String registeredPhone;
	private String verCode;
	private String password;
	private Button submitButton;
	private Activity activity;
	private TextView errorText;

	/**
	 * Set true by checkRegisterState only when is_registe is "0", and read by sendVerificationCode
	 * as its gate.
	 */
	private boolean canSendCode = false;

	private DialogHelper progress;
	
	/**
	 * Acts only on what == 1 with a non-null obj: hides the error, starts LoginActivity as a fresh
	 * task, finishes this screen and dismisses the progress dialog.
	 */
	Handler handler = new Handler() {// 这里的handler是用来更新UI 对输出的数据进行实时及时的反应
		
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// 处理消息
			if (msg.what == 1 && msg.obj != null) {
				errorText.setVisibility(View.GONE);
				Intent intent = new Intent(activity, LoginActivity.class);
				// NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the login
				// screen cannot return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				Log.d("xm", "forgetpwd handleMessage: " + msg.obj);
				progress.dismiss();
			    
			handler.post(new Runnable() 
			 {
				
				@Override
			  public void run() {
			  } 
			    
			  });
			} 
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Does nothing unless canSendCode is true; the request is asynchronous and its outcome is only
	 * logged.
	 */
	private void sendVerificationCode(final String phoneNumber) {
		if (canSendCode) {
			String postData = "phone="+encodeParam(phoneNumber);
			Log.d("xm", "run: sendviertify:"+"https://api.example:8766/v1/codes/get" );
			HttpPoster.post("https://api.example:8766/v1/codes/get", postData, new ResponseCallback() {
			@Override
				public void onSuccess(ApiResult result) {
					if (result.success) {
						Log.d("xm", "send vertification success！");
					} else {
						Log.e("error", "send vertification failed！");
					}
				}
				@Override
				public void onFailure(String message) {
				}
			});
		}
	
	}
	
	/**
	 * Form-encodes user input in UTF-8 so characters like '&' or '+' stay inside their field; the
	 * checked exception cannot occur for UTF-8 and is rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Any empty field shows the error text and sends nothing; otherwise the progress dialog stays
	 * up until the handler or onFailure dismisses it.
	 */
	private void resetPassword(String account, String code, String password) {
		if (account.equals("")||code.equals("")||password.equals("")){
			errorText.setVisibility(View.VISIBLE);
			return;
		}
		progress.showMessage("正在修改密码...");
		// Number, password and code are URL-encoded; the timestamp is appended raw and the token
		// is empty.
		String postData = "member_mobile="+encodeParam(account)+"&member_passwd="+encodeParam(password)+"&verify_code="+encodeParam(code)+"&time="+TimeUtils.currentTimestamp()+"&token=";
		HttpPoster.post("https://api.example:8766/v1/forget", postData, new ResponseCallback() {
			@Override
			public void onSuccess(ApiResult result) {
				Log.d("xm", "forgetpwd success:"+result.message.toString());
				Message msg = new Message();
				msg.what = 1;
				msg.obj =  result.message.toString();
				// Every onSuccess reply is forwarded, whatever result.success says; sendMessage
				// queues it, so the navigation in handleMessage runs on the handler's thread.
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String e) {
				Log.d("xm", "onError: e:"+e);
				progress.dismiss();
				errorText.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Dispatches on view id; the send branch needs a non-empty phone field and starts the
	 * countdown before the register check.
	 */
	private class ForgetPwdClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_send_ver:
				// 发送验证码
				if (phoneEdit.getText() != null
						&& !"".equals(phoneEdit.getText().toString())) {
					timer.start();
					readInputs();
					checkRegisterState();
				}
				break;
			case R.id.btn_createAccount:
				readInputs();
				resetPassword(phone,verCode,password);
				break;
			default:
				break;
			}
		}

	}

	private void initData() {
		registeredPhone = this.getIntent().getStringExtra("phonenumber");
		// Passes 60000 and 10000, the same total as the fast-login screen but a larger second
		// argument.
		timer = new CodeCountDownTimer(sendVerButton, 60000, 10000);
		progress = new DialogHelper(activity);
	}

	private void bindViews() {
		phoneEdit = (EditText) findViewById(R.id.et_phone_number);
		verCodeEdit = (EditText) findViewById(R.id.et_ver);
		passwordEdit = (EditText) findViewById(R.id.et_set_password);
		errorText = (TextView) findViewById(R.id.tv_login_error);

		sendVerButton = (Button) findViewById(R.id.bt_send_ver);
		submitButton = (Button) findViewById(R.id.btn_createAccount);

		sendVerButton.setOnClickListener(new ForgetPwdClickListener());
		submitButton.setOnClickListener(new ForgetPwdClickListener());
	}

	private void readInputs() {
		phone = phoneEdit.getText().toString();
		verCode = verCodeEdit.getText().toString();
		password = passwordEdit.getText().toString();
	}

	/**
	 * Every click ends in finish(); the title_leftIco case also calls finish() first.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_leftIco:
				ForgetPwdActivity.this.finish();
				break;
			default:
				break;
			}
			finish();
		}
	};

	private void initTitleBar() {
		TitleBar tb = new TitleBar(this);
		tb.setTitle("忘记密码").setLeftIcon(R.drawable.back_nav)
				.setLeftIconClickListener(titleClickListener);
	}

	/**
	 * The layout is set before bindViews, and bindViews runs before initData so the timer receives
	 * a bound sendVerButton.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		activity = this;
		initTitleBar();
		bindViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	/*
	 * 通过输入手机号判断该手机号用户的注册状态
	 */
	public void checkRegisterState() {
		// With a successful result and is_mobile "0", a code is requested either way; when
		// is_registe is not "0", canSendCode keeps its old value, so the code is sent only if an
		// earlier check set it. A failed result shows the error and logs it, and onFailure leaves
		// the screen unchanged.
		HttpPoster.post("https://api.example:8766/v1/user/getUserRegisterState", "mobiles="+encodeParam(phone), new ResponseCallback() {
			@Override
			public void onSuccess(ApiResult result) {
				if (result.success) {
					JSONObject jb = JSON.parseObject(result.message);
					JSONObject obj = jb.getJSONArray("data").getJSONObject(0);
					String mobile = obj.getString("mobile");
					String isMobile = obj.getString("is_mobile");
					String isRegiste = obj.getString("is_registe");
					errorText.setVisibility(View.INVISIBLE);
					if (isMobile.equals("0")) {
						if (isRegiste.equals("0")) {
							canSendCode = true;
							sendVerificationCode(mobile);
						} else {
							sendVerificationCode(mobile);
						}
					} else {
						canSendCode = false;
						errorText.setVisibility(View.VISIBLE);
					}
				} else {
					errorText.setVisibility(View.VISIBLE);
					Log.e("error", "服务器获取数据失败");
				}
			}

			@Override
			public void onFailure(String message) {
			}
		});
	}
}
