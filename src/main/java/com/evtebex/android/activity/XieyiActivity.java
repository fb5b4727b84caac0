/*
 * Shows an HTML page bundled in the app's assets in a WebView with JavaScript, file access and
 * built-in zoom turned on. Links the page follows load in the same WebView. The back key walks
 * that WebView's history before it closes the activity.
 */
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
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setAllowFileAccess(true); // 允许访问文件
		webSettings.setBuiltInZoomControls(true); // 启用内置缩放装置
		this.webView.loadUrl("file:///android_asset/yonghuxieyiIndex.html");
		this.webView.setWebViewClient(new XieyiWebViewClient());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing added gives an empty options menu; no menu items are
		// inflated.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back steps back through page history first. Back with no history
		// finishes the activity; any other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
			webView.goBack();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private class XieyiWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			// 在WebView中加载URL
			view.loadUrl(url);
			// Loading the URL in the same view and returning true keeps each followed link in this
			// WebView. Each page then joins the history that onKeyDown walks back through.
			return true;
		}
	}
}
