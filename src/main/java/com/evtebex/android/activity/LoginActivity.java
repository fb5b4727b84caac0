/*
 * Shows a native phone-and-password login form, posts the trimmed, URL-encoded credentials, and on
 * success saves the returned session fields to Preferences before asking the server whether this
 * is a first login. onCreate sets up the title bar, Preferences and the loading dialog, then runs
 * initViews before initData, because initData writes into the input fields that initViews looks
 * up. The login callback passes its result to the Handler: code 1 leads to handleLoginResponse,
 * and any other code dismisses the dialog and shows the error text. The username, password and
 * token fields are shared between doLogin and handleLoginResponse, so the values saved are the
 * ones read when the button was clicked.
 */
package com.evtebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.DateUtil;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.model.SessionToken;
import com.evtebex.android.newactivity.CertificationSelectActivity;
import com.evtebex.android.util.Logger;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {
	private Button loginButton;
	private TextView createAccountText;
	private TextView forgetPwdText;
	private TextView identifyingLoginText;
	private TextView userAgreementText;
	private EditText passwordInput;
	private EditText phoneInput;
	private TextView errorText;
	/**
	 * Reused by the navigation branches of LoginClickListener; the agreement branch declares its
	 * own local Intent instead.
	 */
	private Intent intent;
	// 等待框
	private DialogHelper loadingDialog;

	private String loginUrl;
	private SessionToken session;
	private Preferences preferences;
	private Activity activity;

	private WebView loginWebView;
	private RelativeLayout loginLayout;

	/**
	 * doLogin sets this to an empty string for the login post, then handleLoginResponse replaces
	 * it with data.token, saves it and sends it to the first-login check.
	 */
	private String token;// 用户令牌
	private String username;
	private String password;
	/**
	 * These numeric fields are read with getIntValue, which gives 0 when a key is absent from the
	 * response data, so a missing field is saved as 0.
	 */
	private int userType;// 用户类型
	private int isWorker;
	private int appMode;
	private int memberId;
	private int wMemberId;

	/**
	 * textWatcher is a field initializer, so it already exists when onCreate calls this method and
	 * it can be attached to both inputs.
	 */
	private void initViews() {

		loginWebView = (WebView) this.findViewById(R.id.login_webview);
		loginLayout = (RelativeLayout) this.findViewById(R.id.rela_loginpage);
		/*
		 * 隐藏网页，显示原生登录布局
		 */
		loginWebView.setVisibility(View.GONE);
		loginLayout.setVisibility(View.VISIBLE);
		phoneInput = (EditText) this.findViewById(R.id.et_phone_number);
		passwordInput = (EditText) this.findViewById(R.id.et_pwd);
			forgetPwdText = (TextView) this
					.findViewById(R.id.tv_forget_psw);
			identifyingLoginText = (TextView) this
					.findViewById(R.id.tv_identifying_login);
			createAccountText = (TextView) this.findViewById(R.id.tv_create_account);
			loginButton = (Button) this.findViewById(R.id.btn_Login);
			errorText = (TextView) this.findViewById(R.id.tv_login_error);
			errorText.setVisibility(View.GONE);
			// 用户协议
			userAgreementText = (TextView) this.findViewById(R.id.yonghuxieyi);
			// Each clickable view gets its own LoginClickListener instance, and the instances hold
			// no state of their own, so they all behave the same.
			userAgreementText.setOnClickListener(new LoginClickListener());
			// 验证码登录
			identifyingLoginText.setOnClickListener(new LoginClickListener());
			// 忘记密码
			forgetPwdText.setOnClickListener(new LoginClickListener());
			// 注册
			createAccountText.setOnClickListener(new LoginClickListener());
			// 登录
			loginButton.setOnClickListener(new LoginClickListener());
			// 文本输入框监听
			phoneInput.addTextChangedListener(textWatcher);
			passwordInput.addTextChangedListener(textWatcher);

	}

	// 输入框监听
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			errorText.setVisibility(View.GONE);// 用户名提示消失
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			errorText.setVisibility(View.GONE);// 用户名提示消失
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			errorText.setVisibility(View.GONE);// 用户名提示消失
		}
	};

	// 控制右边按钮事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_rightIco:
					finish();
					break;
				default:
					break;
			}
		}
	};

	// 监听
	private class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hiding the error first means that every click, including a repeated login attempt,
			// starts with the error text hidden.
			errorText.setVisibility(View.GONE);// 用户名提示消失

			switch (v.getId()) {
			// 登录
			case R.id.btn_Login:
				doLogin();
				break;
			// 验证码登录
			case R.id.tv_identifying_login:
				intent = new Intent(activity,FastLoginActivity.class);
				startActivity(intent);
				break;
			// 忘记密码
			case R.id.tv_forget_psw:
				intent = new Intent(activity, ForgetPwdActivity.class);
				startActivity(intent);
				break;
			// 注册
			case R.id.tv_create_account:
				intent = new Intent(activity, RegisterActivity.class);
				startActivity(intent);
				// Only the registration branch closes the login screen, so going back from
				// registration does not return here.
				finish();
				break;
			// 用户协议
			case R.id.yonghuxieyi:
				Intent intent = new Intent(activity, XieyiActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 用户登录
	 */
	private void doLogin() {
		// Both values are trimmed, so input made only of spaces counts as empty. Either empty
		// field shows the same error text and sends no request.
		username = getPhoneNumber();
		password = getPassword();
		if (username.isEmpty()) {
			errorText.setVisibility(View.VISIBLE);// 显示用户名错误提示
		} else if (password.isEmpty()) {
			errorText.setVisibility(View.VISIBLE);// 显示用户名错误提示
		} else {

			loadingDialog.showMessage("正在登录...");
			String time = TimeUtils.currentTimestamp();
			token = "";
			// 请求参数
			String postData = "member_mobile=" + encodeParam(username) + "&member_passwd="
					+ encodeParam(password) + "&time=" + time + "&token=" + token;
			loginUrl = "https://api.example:8766/v1/login";
			// onSuccess forwards the result's message text as code 1. onFailure builds code 2,
			// which the handler treats through its default branch.
			HttpPoster.post(loginUrl, postData, new ResponseCallback() {
				@Override
				public void onSuccess(ApiResult result) {
					errorText.setVisibility(View.GONE);
					Message message = new Message();
					message.what = 1;
					message.obj = result.message;
					handler.sendMessage(message);
				}

				@Override
				public void onFailure(String error) {
					Log.d("data", "登录失败 e:" + error);
					Message message = new Message();
					message.what = 2;
					message.obj = error;
					handler.handleMessage(message);
				}
			});

		}
	}

	private static String encodeParam(String value) {
		try {
			// Every Java platform supports UTF-8, so the checked exception is only wrapped as an
			// unchecked one.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 隐藏密码
	 */
	private void hidePassword() {
		// Combining the text class with the password variation masks the typed characters.
		// initData calls this before restoring a saved password.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * 初始化数据，回填已保存的用户名和密码
	 */
	public void initData() {
		// The saved credentials are filled in only when both are non-null; if either one is
		// missing, both fields stay empty.
		loginUrl = activity.getResources().getString(R.string.url_login);
		hidePassword();
		// 下面是获取本人的用户名和密码
		username = preferences.getString("username");
		password = preferences.getString("password");
		if (username != null && password != null) {
			phoneInput.setText(username);
			passwordInput.setText(password);
		}
		session = new SessionToken();
	}

	/**
	 * 手机号
	 * 
	 * @return
	 */
	public String getPhoneNumber() {
		// trim removes leading and trailing whitespace, so "  abc " becomes "abc" before the empty
		// check in doLogin.
		return phoneInput.getText().toString().trim();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return passwordInput.getText().toString().trim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// activity must be set before Preferences.getInstance and the listeners use it, and the
		// loading dialog must exist before doLogin can show it.
		activity = this;
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("登录");
		titleBar.setRightIcon(R.drawable.close_nav);
		titleBar.setRightIconClickListener(clickListener);
		preferences = Preferences.getInstance(activity);
		this.loadingDialog = new DialogHelper(this);
		initViews();
		initData();
	}

	/*
	 * 获得登录回调数据
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This Handler is built with the no-argument constructor, so it is bound to the looper
			// of the thread that creates the activity. In the default branch the UI work is posted
			// back onto that same looper.
			switch (msg.what) {
				case 1:
					handleLoginResponse(msg.obj.toString());
					break;
				default:
					Log.d("data", "登录失败 e:");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null) loadingDialog.dismiss();
							errorText.setVisibility(View.VISIBLE);
						}
					});
					break;
			}
		}

	};

	/*
	 * 处理登录返回数据
	 */
	private void handleLoginResponse(String resultJson) {
		// 返回数据含有令牌，不写入日志
		Log.d("data", "logininfo received");
		// If the response has no "data" object, nothing below runs. If "data" is present but
		// empty, nothing is saved, and the first-login check still runs with the empty token left
		// by doLogin.
		JSONObject jobj = JSON.parseObject(resultJson);
		JSONObject data = jobj.getJSONObject("data");
		if (data != null) {
			if (data.size() >0 ) {
				token = data.getString("token");
				userType = data.getIntValue("user_type");
				isWorker=data.getIntValue("is_worker");
				appMode=data.getIntValue("appmode");
				memberId= data.getIntValue("member_id");
				wMemberId=data.getIntValue("w_member_id");
			/*
			 * 保存登录数据
			 */
				preferences.putString("username", username);
				preferences.putString("password", password);
				preferences.putString("token", token);
				preferences.putInt("user_type", userType);
				preferences.putInt("member_id", memberId);
				preferences.putInt("w_member_id", wMemberId);
				preferences.putInt("is_worker", isWorker);
				preferences.putBoolean("islogin", true);
				preferences.putInt("appmode", appMode);
				preferences.putString("currenttime", DateUtil.now());
			}
/*
 * 登录成功,检查是否首次登录
 */
			if (loadingDialog != null) loadingDialog.showMessage("登录成功");
			// The check posts time and token. A "200" code opens CertificationSelectActivity and
			// closes this screen, and any other code only closes it. A network error dismisses the
			// dialog and shows the exception text, leaving the login screen open.
			Map<String, String> params = new HashMap<>();
			String time = TimeUtils.currentTimestamp();
			params.put("time", time);
			params.put("token", token);
			OkHttpUtils.post().url("https://api.example:8766/v1/checkFirstLogin").params(params).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int i) {
					if (loadingDialog != null) loadingDialog.dismiss();
					Logger.error("加载异常__" + e.toString());
					ToastUtil.show(e.toString());
				}

				@Override
				public void onResponse(String response, int i) {
					JSONObject json = JSON.parseObject(response);
					String code = json.getString("code");
					if (loadingDialog != null) loadingDialog.dismiss();
					if (code.equals("200")) {
						startActivity(new Intent(LoginActivity.this, CertificationSelectActivity.class));
						finish();
					} else {
						finish();
					}
				}
			});
			/*
			 * 发送登录广播
			 */
			Intent i = new Intent();
			i.setAction("com.evtebex.loginactivity.login");
			sendBroadcast(i);
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the dialog to null lets callbacks that arrive after destruction skip it through
		// their null checks.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

}
