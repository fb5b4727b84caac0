package com.evtebex.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;

public class XieyiActivity extends BaseActivity {
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieyi);
		this.webView = ((WebView) findViewById(R.id.webview));
		WebSettings localWebSettings = this.webView.getSettings();
		localWebSettings.setJavaScriptEnabled(true);

		localWebSettings.setAllowFileAccess(true); // 允许访问文件
		localWebSettings.setBuiltInZoomControls(true); // 启用内置缩放装置
		// Loads a page bundled in the app's assets, so no network is needed.
		this.webView.loadUrl("file:///android_asset/yonghuxieyiIndex.html");
		this.webView.setWebViewClient(new XieyiWebViewClient());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Key code 4 is Back, which steps back through page history first. Back with no history
		// finishes the activity; any other key gets the default handling.
		if (keyCode == 4 && this.webView.canGoBack()) {
			webView.goBack();
			flag = true;
		} else if (keyCode == 4) {
			this.finish();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private class XieyiWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView paramWebView,
				String paramString) {
			// 在WebView中加载URL
			paramWebView.loadUrl(paramString);
			// Every link opens inside this WebView; returning true tells WebView the load was
			// already handled.
			return true;
		}
	}
}
