package com.evtebex.android.wxqq.ui;

import static com.evtebex.android.activity.AccountLoginTest.click;
import static com.evtebex.android.activity.AccountLoginTest.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The WeChat login page: the served SDK, with no WeChat app on the host. */
public class AccountWXLoginTest extends AppTestCase {

    /**
     * Opens WXLoginActivity through its static start from a plain Activity, then reads the private
     * wxApi field by reflection, so renaming that field breaks the test. With no WeChat app on the
     * host, clicking the button must make the SDK log a failed sendReq under its own tag.
     */
    @Test
    public void theButtonSendsTheAuthRequestWhichTheSdkCannotDeliverWithoutWeChat() {
        Activity host = open(Activity.class);
        WXLoginActivity.start(host);
        WXLoginActivity wx = open(shadowOf(host).getNextStartedActivity(), WXLoginActivity.class);
        IWXAPI api = ReflectionHelpers.getField(wx, "wxApi");
        assertFalse(api.isWXAppInstalled());
        click(wx, R.id.button);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
    }
}
