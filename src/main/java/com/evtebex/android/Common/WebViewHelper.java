/*
 * Loads a home URL into a WebView. After each page with the same scheme and authority finishes, it
 * writes the given data string into that page's localStorage, along with two values taken from the
 * current time. load stores the context and WebView that saveLocalStorage later uses, so it must
 * run first. The installed client keeps all navigation inside the WebView. It uses
 * evaluateJavascript on API 19+ and javascript: URLs with a one-time reload on older releases.
 */
package com.evtebex.android.Common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.Date;

public class WebViewHelper {
    private WebView webView;
    private WebSettings settings;
    private Context context;
    private boolean reloaded;
    /**
     * Runs after loadUrl has started the page. JavaScript must be enabled for the localStorage
     * writes in onPageFinished to execute.
     */
    private void configureSettings() {
        this.settings = this.webView.getSettings();

        this.settings.setJavaScriptEnabled(true);
        this.settings.setDomStorageEnabled(true);    //允许html修改localstorage
        this.settings.setDatabaseEnabled(true);
        // Uses cached resources when present, even if expired, and goes to the network only on a
        // cache miss.
        this.settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        this.webView.requestFocus(View.FOCUS_DOWN);
        this.settings.setSupportZoom(false);
        this.settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);     // FAR = 120dpi
        this.settings.setUseWideViewPort(false);
        this.settings.setLoadWithOverviewMode(false);
        this.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.settings.setSavePassword(false);

    }
    /**
     * homeUrl is both the first page and the origin a finished page must match before data is written
     * into its storage.
     */
    public void load(final Context context,WebView webView,final String homeUrl,final String data) {
        this.context =context;
        Log.d("xm", "url: "+homeUrl);
        this.webView = webView;
        try {
            Toast.makeText(this.context,"开始加载资源",Toast.LENGTH_SHORT).show();
            this.webView.loadUrl(homeUrl);
            configureSettings();
        }catch (Exception e){
            e.printStackTrace();
        }

        this.webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // Empty data shows a not-logged-in toast on each finished page and writes nothing.
                if (data.equals("")||data.isEmpty()){
                    Toast.makeText(WebViewHelper.this.context,"未登录!",Toast.LENGTH_SHORT).show();
                }else if (isSameOrigin(homeUrl, url)) {
                    // JSONObject.quote wraps data in double quotes and escapes quotes, backslashes
                    // and control characters, so it goes in as one JS string literal.
                    String js = "window.localStorage.setItem('item',"+JSONObject.quote(data)+");";
                    String loadJs = "javascript:" +
                            "(function(){ " +
                            "var localStorage = window.localStorage;" +
                            " localStorage.setItem('item',"+JSONObject.quote(data)+")})()";

                    // evaluateJavascript exists from API 19. Older versions run a javascript: URL
                    // and then reload the page, only once, as the reload finishes the page again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        view.evaluateJavascript(js, null);
                    } else {
                        view.loadUrl(loadJs);
                        if (!reloaded) {
                            reloaded = true;
                            view.reload();
                        }
                    }
                    saveLocalStorage(data);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this asset URL is logged and not loaded; any other URL loads in the same
                // view. Returning true stops the default handling.
                if (url.equals("file:///android_asset/test.html")){
                    Log.d("xm", "shouldOverrideUrlLoading: "+url);
                }else {
                    //其它情况跳转
                    Log.d("xm", "url 是示例 : "+url);
                    view.loadUrl(url);
                }
                return true;
            }

        });
    }
    private static boolean isSameOrigin(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        Uri a = Uri.parse(first);
        Uri b = Uri.parse(second);
        String schemeA = a.getScheme();
        String authorityA = a.getAuthority();
        String authorityB = b.getAuthority();
        return schemeA != null && schemeA.equalsIgnoreCase(b.getScheme())
                && (authorityA == null ? authorityB == null : authorityA.equalsIgnoreCase(authorityB));
    }

    public void saveLocalStorage(String data){

        String amyid, amylstm;
        // amylstm is epoch milliseconds, and amyid drops its first three digits, so a 13-digit
        // value keeps its last 10. The two Date calls are separate, so the values can differ by a
        // millisecond.
        amyid = String.valueOf(new Date().getTime()).substring(3);
        amylstm = String.valueOf(new Date().getTime());
        Log.d("xm", "amyid:"+amyid+"\namylstm:"+amylstm);
        // Both time values are digit-only, so they go in single quotes without escaping, while
        // data is quoted by JSONObject.quote.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("window.localStorage.setItem('ldata',"+JSONObject.quote(data)+");",null);
            webView.evaluateJavascript("window.localStorage.setItem('amyid','"+amyid+"');",null);
            webView.evaluateJavascript("window.localStorage.setItem('amylstm','"+amylstm+"');",null);
        } else {
            webView.loadUrl("javascript:localStorage.setItem('ldata',"+JSONObject.quote(data)+");");
            webView.loadUrl("javascript:localStorage.setItem('amyid','"+amyid+"');");
            webView.loadUrl("javascript:window.localStorage.setItem('amylstm','"+amylstm+"');");
        }
    }
}
