/*
 * A settings hub that sends each row to its own screen. It also lets a member who has a
 * w_member_id switch between app mode 0 and the other mode. onCreate loads is_worker, appmode,
 * w_member_id and member_id from Preferences before initViews, because the qualify row's label
 * depends on them. A mode switch posts to setMemberState. The success body goes through handler to
 * handleSwitchResponse, which rewrites the stored login values, broadcasts the new mode and closes
 * the screen.
 */
package com.evtebex.android.activity.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.PingtaiActivity;
import com.evtebex.android.activity.XieyiActivity;
import com.evtebex.android.activity.authentication.PerfectInfoActivity;
import com.evtebex.android.activity.set.message.MessageActivity;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

public class SettingActivity extends BaseActivity {

	private RelativeLayout accountLayout;
	private RelativeLayout messageLayout;
	private RelativeLayout qualifyLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout adviceLayout;
	private RelativeLayout clearLayout;
	private RelativeLayout quitLayout;

	private ImageView accountRedDot;
	private ImageView messageRedDot;
	private ImageView qualifyRedDot;
	private ImageView aboutRedDot;
	private ImageView adviceRedDot;
	private ImageView clearRedDot;

	/**
	 * Reused for every navigation; each click overwrites it.
	 */
	private Intent intent;

	/**
	 * url, params, token and timestamp are scratch values rebuilt by every switchAppMode call.
	 */
	private String url;
	private String params;
	private String token;
	private String timestamp;
	private TextView qualifyText;

	private int memberId;
	private int wMemberId;
	private int isWorker;
	private int appMode;
	private String mobile;

	private Preferences prefs;

	private DialogHelper loadingDialog;
	private Activity activity;

	/**
	 * 设置相关功能
	 */
	public View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rela_set_account: // 账户与安全
				intent = new Intent(activity, AccountSafetyActivity.class);
				startActivity(intent);
				break;
			case R.id.rela_set_message: // 消息推送提醒
				intent = new Intent(activity, MessageActivity.class);
				startActivity(intent);
				break;
			// Without a w_member_id, this row starts PerfectInfoActivity and closes settings.
			// Otherwise it flips the mode stored in Preferences: 0 requests 1, and any other value
			// requests 0.
			case R.id.rela_set_qualify: // 认证成为发型师
				// 普通用户， 切换为美业人
				if (wMemberId == 0) {
					intent = new Intent(activity, PerfectInfoActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (prefs.getInt("appmode") == 0) {
						switchAppMode(1);
					} else {
						switchAppMode(0);
					}
				}
				break;
			case R.id.rela_set_about: // 关于
				intent = new Intent(activity, XieyiActivity.class);
				startActivity(intent);
				break;
			case R.id.rela_set_advice: // 意见反馈
				intent = new Intent(activity, PingtaiActivity.class);
				startActivity(intent);
				break;
			case R.id.rela_set_clear: // 清除缓存
				// The dialog is shown and dismissed within the same click.
				loadingDialog.showMessage("已清理");
				loadingDialog.dismiss();
				break;
			case R.id.rela_set_quit: // 退出应用
				// Only sends a broadcast with action "exit_app". This activity does nothing else,
				// so whether the app closes depends on receivers registered elsewhere.
				Intent intentB = new Intent();
				intentB.setAction("exit_app");
				sendBroadcast(intentB);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles only what == 1, and msg.obj must hold the JSON text of the switch response.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// 切换身份后进行数据处理
				handleSwitchResponse(msg.obj.toString());
			}
		}
	};

	/**
	 * 切换身份后的处理
	 */
	private void handleSwitchResponse(String json) {
		// Expects a JSON object whose "data" object holds the new login values. If "data" is
		// missing, nothing is stored, no broadcast is sent and the screen stays open.
		JSONObject response = JSON.parseObject(json);
		JSONObject userData = response.getJSONObject("data");
		if (null != userData) {
			// isWorker, memberId and wMemberId below are locals that shadow the fields. Only
			// appMode and mobile change on the activity, and the other values go straight to
			// Preferences.
			if (userData.size() > 0) {
				String apptoken = userData.getString("token");
				int userType = userData.getIntValue("user_type");
				int isWorker = userData.getIntValue("is_worker");
				appMode = userData.getIntValue("appmode");
				int memberId = userData.getIntValue("member_id");
				int wMemberId = userData.getIntValue("w_member_id");
				Log.d("xm", "qiehuan iswoker: " + isWorker);
				mobile = userData.getString("member_mobile");

				prefs.putString("username", mobile);
				prefs.putString("token", apptoken);
				prefs.putInt("user_type", userType);
				prefs.putInt("member_id", memberId);
				prefs.putInt("w_member_id", wMemberId);
				prefs.putInt("is_worker", isWorker);
				prefs.putBoolean("islogin", true);
				prefs.putInt("appmode", appMode);
			}

			// Sent whenever "data" exists, even when it is empty. In that case appMode keeps its
			// previous value, taken from onCreate or from an earlier switch.
			Intent positiveIntent = new Intent();
			positiveIntent.setAction("com.evtebex.setting.qiehuan");
			positiveIntent.putExtra("appmode", appMode);
			sendBroadcast(positiveIntent);
			this.finish();
		}
	}

	/**
	 * 切换到发型师或者普通用户
	 */
	private void switchAppMode(int mode) {
		// Builds the form body from the requested mode, the memberId read in onCreate, a fresh
		// timestamp and the token currently in Preferences.
		Log.d("xm", "qiehuan:appmode: " + mode);

		timestamp = TimeUtils.currentTimestamp();
		token = Preferences.getInstance(activity).getString("token");

		url = "https://api.example:8766/v1/user/setMemberState";
		params = "appmode=" + mode + "&member_id=" + memberId + "&time="
				+ timestamp + "&token=" + token;
		// 身份切换
		HttpPoster.post(url, params, new ResponseCallback() {
			@Override
			public void onSuccess(ApiResult apiResult) {
				// The message is passed straight to handleMessage instead of the handler's queue,
				// so the response is handled inside this onSuccess call. msg.obj is
				// apiResult.message, which handleSwitchResponse parses as JSON.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = apiResult.message;
				handler.handleMessage(msg);
			}

			// A failed switch is ignored: no message appears, and the row label and stored mode
			// stay unchanged.
			@Override
			public void onFailure(String error) {

			}
		});
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setLeftIcon(R.drawable.back_nav);

		titleBar.setTitle("设置");

		titleBar.setLeftIconClickListener(titleClickListener);
		titleBar.setRightIconClickListener(titleClickListener);
	}

	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}

			SettingActivity.this.finish();
		}
	};

	private void initViews() {
		accountLayout = (RelativeLayout) findViewById(R.id.rela_set_account);
		messageLayout = (RelativeLayout) findViewById(R.id.rela_set_message);
		qualifyLayout = (RelativeLayout) findViewById(R.id.rela_set_qualify);
		//控制切换身份屏幕的显示文字
		qualifyText = (TextView) findViewById(R.id.tv_qualify);
		// Label rule: without a w_member_id the row offers certification. Otherwise, appMode 0
		// offers a switch to the other mode and any other value offers a switch back. The label is
		// set only once, which is enough because a successful switch closes the screen.
		if (wMemberId == 0) {
			qualifyText.setText("认证成为发型师");
		} else {
			if (appMode == 0) {
				qualifyText.setText("切换为美业人");
			} else {
				qualifyText.setText("切换为普通用户");
			}
		}

		aboutLayout = (RelativeLayout) findViewById(R.id.rela_set_about);
		adviceLayout = (RelativeLayout) findViewById(R.id.rela_set_advice);
		clearLayout = (RelativeLayout) findViewById(R.id.rela_set_clear);
		quitLayout = (RelativeLayout) findViewById(R.id.rela_set_quit);

		accountRedDot = (ImageView) findViewById(R.id.img_account_red);
		messageRedDot = (ImageView) findViewById(R.id.img_message_red);
		qualifyRedDot = (ImageView) findViewById(R.id.img_qualify_red);
		aboutRedDot = (ImageView) findViewById(R.id.img_about_red);
		adviceRedDot = (ImageView) findViewById(R.id.img_advice_red);
		clearRedDot = (ImageView) findViewById(R.id.img_clear_red);

		accountLayout.setOnClickListener(settingClickListener);
		messageLayout.setOnClickListener(settingClickListener);
		qualifyLayout.setOnClickListener(settingClickListener);
		aboutLayout.setOnClickListener(settingClickListener);
		adviceLayout.setOnClickListener(settingClickListener);
		clearLayout.setOnClickListener(settingClickListener);
		quitLayout.setOnClickListener(settingClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		activity = this;
		prefs = Preferences.getInstance(activity);

		isWorker = prefs.getInt("is_worker");
		appMode = prefs.getInt("appmode");
		wMemberId = prefs.getInt("w_member_id");
		memberId = prefs.getInt("member_id");

		Log.d("data", "set onCreate: member_id  " + memberId);
		loadingDialog = new DialogHelper(activity);

		initTitleBar();
		initViews();
	}

}
