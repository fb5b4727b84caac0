package com.evtebex.android.http;

import android.util.Log;

import okhttp3.f;
import okhttp3.p;
import okhttp3.v;
import okhttp3.x;

public class OkHttpPoster {
	/**
	 * body.toString() is logged first, so a null body throws before anything is sent.
	 */
	public static void post(String url, p body, f callback) {
		Log.d("data","post: url:" + url);
		Log.d("data","post: params:" + body.toString());
		v client = new v();

		x request = new x.a()
			.a(url)
			.a(body)
			.b();

		client.a(request).a(callback);
	}
}
