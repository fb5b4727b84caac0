/*
 * Stand-in for okhttputils (com.zhy.http.okhttp, not served here): runs a built request on the
 * shared OkHttpClient and delivers the outcome to the Callback on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private final Request request;

	public RequestCall(Request request) {
		this.request = request;
	}

	public <T> void execute(final Callback<T> callback) {
		// Always 0 here; okhttputils passes the id set on the builder.
		final int id = 0;
		final OkHttpUtils utils = OkHttpUtils.getInstance();
		utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendFailResult(call, e);
			}

			@Override
			public void onResponse(final Call call, Response response) {
				try {
					// okhttputils first fails a call that was canceled; this stub makes no such
					// check.
					if (!response.isSuccessful()) {
						sendFailResult(call, new IOException("request failed, response code: " + response.code()));
						return;
					}
					final T result = callback.parseNetworkResponse(response, id);
					utils.getDelivery().post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(result, id);
						}
					});
				} catch (Exception e) {
					sendFailResult(call, e);
				} finally {
					response.close();
				}
			}

			private void sendFailResult(final Call call, final Exception e) {
				utils.getDelivery().post(new Runnable() {
					@Override
					public void run() {
						callback.onError(call, e, id);
					}
				});
			}
		});
	}
}
