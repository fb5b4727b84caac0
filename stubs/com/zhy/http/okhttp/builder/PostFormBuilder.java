/*
 * Stand-in for okhttputils (com.zhy.http.okhttp, not served here): builds a form POST.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Lacks the library builder's headers, tag, id and files.
 */
public class PostFormBuilder {
	private String url;
	private Map<String, String> params;

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder params(Map<String, String> params) {
		this.params = params;
		return this;
	}

	public RequestCall build() {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.add(param.getKey(), param.getValue());
			}
		}
		return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
	}
}
