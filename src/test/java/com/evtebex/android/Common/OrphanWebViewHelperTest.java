/*
 * Drives WebViewHelper.load against a WebView whose shadow reports each page load as finished. The
 * helper loads the page at once, but the localStorage writes appear only when the main looper runs
 * the finish callback. The first test reads every evaluated script through an overriding
 * evaluateJavascript; the second lowers SDK_INT to check the reload path.
 */
package com.evtebex.android.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evtebex.android.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class OrphanWebViewHelperTest extends AppTestCase {

    @Test
    public void loadsThePageAndOnceItHasFinishedWritesItsValuesIntoLocalStorage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> scripts = new ArrayList<>();
        // Records each script before passing it on, because the shadow keeps only the last one
        // evaluated.
        WebView web = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
                super.evaluateJavascript(script, resultCallback);
            }
        };
        ShadowWebView shadow = shadowOf(web);
        shadow.performSuccessfulPageLoadClientCallbacks(); // each page loaded from now on finishes
        String page = "https://api.example:8766/h5/index.html";
        new WebViewHelper().load(activity, web, page, "{\"token\":\"t'1\"}");
        assertEquals(page, shadow.getLastLoadedUrl());
        assertEquals("开始加载资源", ShadowToast.getTextOfLatestToast());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        assertFalse(web.getSettings().getSavePassword());
        // No script yet: the finish callback is still waiting on the main looper.
        assertEquals(0, scripts.size());

        shadowOf(Looper.getMainLooper()).idle();
        // The data holds a single quote. It is written as a double-quoted JavaScript string with
        // its double quotes backslash-escaped, so the apostrophe passes as it is.
        assertEquals("window.localStorage.setItem('item',\"{\\\"token\\\":\\\"t'1\\\"}\");", scripts.get(0));
        assertEquals("window.localStorage.setItem('ldata',\"{\\\"token\\\":\\\"t'1\\\"}\");", scripts.get(1));
        assertTrue(scripts.get(2).matches("window\\.localStorage\\.setItem\\('amyid','\\d+'\\);"));
        // amyid may be any digits; amylstm must have 13, the length of a current time in
        // milliseconds.
        assertTrue(scripts.get(3).matches("window\\.localStorage\\.setItem\\('amylstm','\\d{13}'\\);"));
        assertEquals(scripts.get(3), shadow.getLastEvaluatedJavascript());

        // a page of another origin gets nothing; with no data the page says it is not logged in
        web.loadUrl("http://elsewhere.example/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, scripts.size());
        new WebViewHelper().load(activity, web, page, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, scripts.size());
    }

    @Test
    public void beforeApi19ThePageIsReloadedOnceAfterTheWriteNotAgainWhenTheReloadFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new WebView(activity);
        ShadowWebView shadow = shadowOf(web);
        shadow.performSuccessfulPageLoadClientCallbacks();
        String page = "https://api.example:8766/h5/index.html";
        int sdk = Build.VERSION.SDK_INT;
        // 18 is below 19, the level that added evaluateJavascript. The finally block puts the real
        // value back so that no later test runs at the changed level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            new WebViewHelper().load(activity, web, page, "{\"token\":\"t1\"}");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, shadow.getReloadInvocations());
            // Calling onPageFinished by hand acts as the reloaded page finishing; the count
            // staying at 1 shows the helper does not reload again.
            shadow.getWebViewClient().onPageFinished(web, page); // the reloaded page finishes
            assertEquals(1, shadow.getReloadInvocations());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
