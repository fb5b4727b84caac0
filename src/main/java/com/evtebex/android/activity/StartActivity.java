/*
 * Shows the start layout, stores is_worker as 0, checks the time saved under currenttime against
 * now, and opens HomeActiviy one second later, finishing itself so back does not return here.
 * onCreate posts the delayed start before the expiry check, but the check runs at once and ends
 * well before the posted Runnable fires.
 */
package com.evtebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evtebex.android.Common.DateUtil;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.newactivity.HomeActiviy;
import com.evtebex.android.util.Preferences;

import java.util.Date;

public class StartActivity extends BaseActivity
{
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		activity = StartActivity.this;
		Preferences.getInstance(activity).putInt("is_worker", 0);
		startHomeDelayed();
		checkLoginExpiry();
	}

	private void startHomeDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(StartActivity.this, HomeActiviy.class));
				finish();
			}
		}, 1000);
	}

	/*检查登陆有效期*/
	private void checkLoginExpiry() {
		long checkTime = 0;
		String currentTime = DateUtil.getCurrentTime();//当前时间
		String lastTime = Preferences.getInstance(activity).getString("currenttime");//上一次登陆时间
		Log.d("data", "checkTime: lastlogintime:" + lastTime);
		if (lastTime != null && lastTime != "") {//如果不为空
			Date d1 = DateUtil.parseDate(lastTime);
			Date d2 = DateUtil.parseDate(currentTime);
			checkTime = DateUtil.daysBetween(d1, d2);
		} else {//上一次登陆时间为空
			checkTime = 0;
		}
		// daysBetween must exceed seven: 8 days since the saved time clears islogin and the saved
		// password, while exactly 7 keeps both. With no saved time, checkTime stays 0 and nothing
		// is cleared.
		if (checkTime > 7) {
			Preferences.getInstance(activity).putBoolean("islogin", false);
			Preferences.getInstance(activity).putString("password", "");
		}
	}
}
