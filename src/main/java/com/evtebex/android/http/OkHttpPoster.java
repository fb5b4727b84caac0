/*
 * Sends a form POST through OkHttp without blocking. The call is queued, and the given Callback
 * receives the response or failure on an OkHttp worker thread.
 */
package com.evtebex.android.http;

import android.util.Log;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpPoster {
	public static void post(String url, FormBody body, Callback callback) {
		Log.d("data","post: url:" + url);
		Log.d("data","post: params:" + body.toString());
		OkHttpClient client = new OkHttpClient();

		Request request = new Request.Builder()
			.url(url)
			.post(body)
			.build();

		client.newCall(request).enqueue(callback);
	}
}
