/*
 * Runs the login, SMS-login, account creation, forgotten-password and agreement screens against
 * StubServer. Tests type into fields, click buttons and use waitFor to wait on replies from
 * request threads. The static helpers open a screen with earlier started activities drained, read
 * the next started activity without removing it, and find a shown dialog by its text; login,
 * sendCode and askState combine them into steps that several tests repeat. Results are checked on
 * the screens, in Preferences, on the started intents and on the codes the server records.
 */
package com.evtebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.newactivity.CertificationSelectActivity;
import com.evtebex.android.newactivity.HomeActiviy;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs on the login screens: password login, SMS login, create an account, forgotten password, agreement. */
public class AccountLoginTest extends AppTestCase {
    private static final String PHONE = "13800000001";

    /** Starts the screen; activities started before are forgotten, so next() tells what this one starts. */
    public static <T extends Activity> T open(Class<T> type) {
        return open(null, type);
    }

    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        // The empty loop pops every recorded start, with the loop condition doing the work, until
        // none is left.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        return a;
    }

    /** The dialog (DialogHelper's) that was shown with this text, or null. */
    public static Dialog dialog(String text) {
        // getShownDialogs also holds dialogs already dismissed, so the match is on exact text and
        // the caller checks isShowing itself.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(R.id.dialog_content);
            if (content != null && text.equals(content.getText().toString())) {
                return d;
            }
        }
        return null;
    }

    /**
     * Sets the text directly, with no key events.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static boolean shown(Activity a, int id) {
        // INVISIBLE counts as not shown, the same as GONE.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static String next(Activity a) {
        // peek leaves the intent recorded, so next can be asked repeatedly and
        // getNextStartedActivity still returns the intent afterwards.
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Fills and sends LoginActivity's form, and waits until the screen closes or shows its error. */
    LoginActivity login(String phone, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_Login);
        // The request runs on another thread, so the screen is polled until it either closes or
        // shows its error.
        waitFor(() -> login.isFinishing() || shown(login, R.id.tv_login_error));
        return login;
    }

    /** Sends a code from the screen's bt_send_ver and returns the stand-in's new code for the phone. */
    String sendCode(Activity a, String phone) throws Exception {
        String before = server.lastCode(phone);
        type(a, R.id.et_phone_number, phone);
        click(a, R.id.bt_send_ver);
        // before may be null for a phone with no code yet; the wait ends only on a new code that
        // differs from it.
        waitFor(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(before));
        return server.lastCode(phone);
    }

    /** Asks the register state from the screen's bt_send_ver; the reply hides (INVISIBLE) or shows tv_login_error. */
    void askState(Activity a, String phone) throws Exception {
        // Setting GONE first means the wait below passes only once the reply has set VISIBLE or
        // INVISIBLE.
        a.findViewById(R.id.tv_login_error).setVisibility(View.GONE);
        type(a, R.id.et_phone_number, phone);
        click(a, R.id.bt_send_ver);
        waitFor(() -> a.findViewById(R.id.tv_login_error).getVisibility() != View.GONE);
    }

    @Test
    public void passwordLoginStoresTheSessionAndHomeOpensMineWithoutThePrompt() throws Exception {
        int id = server.register(PHONE, "secret1");
        HomeActiviy home = open(HomeActiviy.class);
        RadioGroup tabs = home.findViewById(R.id.tab_main_radio_group);
        // Child 4 is the tab that shows MinePageFragment once logged in; child 0 stays checked
        // while the login prompt is up.
        tabs.getChildAt(4).performClick();
        Dialog prompt = dialog("此操作需要先登录，是否登录？");
        assertTrue(prompt.isShowing());
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
        prompt.dismiss();

        LoginActivity login = login(PHONE, "secret1");
        assertTrue(login.isFinishing());
        assertEquals(CertificationSelectActivity.class.getName(), next(login)); // 首次登录
        assertEquals(id, prefs().getInt("member_id"));
        assertEquals(PHONE, prefs().getString("username"));
        assertEquals("secret1", prefs().getString("password"));
        assertFalse(prefs().getString("token").isEmpty());
        assertTrue(prefs().getBoolean("islogin"));
        assertFalse(prefs().getString("currenttime").isEmpty());

        // The same tab tapped after login must be checked and show MinePageFragment, with no
        // prompt.
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertEquals(tabs.getChildAt(4).getId(), tabs.getCheckedRadioButtonId());
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.tab_main_container);
        assertTrue(shown instanceof MinePageFragment && shown.isVisible());
    }

    @Test
    public void aWrongPasswordShowsTheRefusalAndALaterLoginJustCloses() throws Exception {
        server.register(PHONE, "secret1");
        LoginActivity wrong = login(PHONE, "secret2");
        assertTrue(shown(wrong, R.id.tv_login_error));
        assertFalse(wrong.isFinishing());
        assertFalse(prefs().getBoolean("islogin"));

        // A first successful login is spent here, so the next one counts as a repeat: it closes
        // and starts nothing.
        login(PHONE, "secret1");
        LoginActivity again = login(PHONE, "secret1");
        assertTrue(again.isFinishing());
        assertNull(next(again));
    }

    @Test
    public void repliesThatComeAfterTheLoginScreenClosedDoNotCrashIt() throws Exception {
        server.register(PHONE, "secret1");
        for (String password : new String[]{"secret2", "secret1"}) {
            ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity login = screen.get();
            type(login, R.id.et_phone_number, PHONE);
            type(login, R.id.et_pwd, password);
            click(login, R.id.btn_Login);
            // The screen is destroyed while the request is on its way; the wait then lets the
            // reply reach the destroyed activity.
            screen.pause().stop().destroy();
            waitFor(() -> shown(login, R.id.tv_login_error) || next(login) != null);
        }
        // The correct password's reply was still stored after its screen was gone.
        assertTrue(prefs().getBoolean("islogin"));
    }

    @Test
    public void smsLoginSendsACodeThenLogsInAndOpensTheMainPage() throws Exception {
        int id = server.register(PHONE, "secret1");
        FastLoginActivity fast = open(FastLoginActivity.class);
        String code = sendCode(fast, PHONE);
        // The send button turns into a countdown, ending in the seconds left until the code can be
        // sent again.
        assertTrue(((TextView) fast.findViewById(R.id.bt_send_ver)).getText().toString().endsWith("秒后可重新发送"));

        type(fast, R.id.et_ver, code);
        click(fast, R.id.btn_Login);
        waitFor(() -> next(fast) != null);
        assertEquals(MainpageActivity.class.getName(), next(fast));
        assertEquals(id, prefs().getInt("member_id"));
        assertFalse(prefs().getString("token").isEmpty());
        assertTrue(prefs().getBoolean("islogin"));
    }

    @Test
    public void smsLoginShowsTheErrorWhenTheServerCannotBeReached() throws Exception {
        FastLoginActivity fast = open(FastLoginActivity.class);
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects any exception left uncaught on another thread, so that a crash on a request
        // thread is seen by the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // stops the stand-in; the next test starts a new one
            ((HttpServer) System.getProperties().remove("server.StubServer.http")).stop(0);
            type(fast, R.id.et_phone_number, PHONE);
            click(fast, R.id.bt_send_ver);
            // requestsDone also waits until the failing request thread has ended before the
            // handler is put back.
            waitFor(() -> requestsDone() && shown(fast, R.id.tv_login_error));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void createAnAccountLogsItInAndOffersCertification() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        String code = sendCode(register, PHONE);
        // Waits for the 已发送 toast, so the send's reply has been handled before the form is sent.
        waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.et_ver, code);
        // The password holds & and =, which must survive the form and come back unchanged.
        type(register, R.id.et_set_password, "se&cret=1");
        click(register, R.id.btn_createAccount);
        waitFor(() -> next(register) != null);
        assertTrue(register.isFinishing());
        assertEquals(CertificationSelectActivity.class.getName(), next(register));
        assertEquals(server.memberId(PHONE), prefs().getInt("member_id"));
        assertEquals("se&cret=1", prefs().getString("password"));
        assertTrue(prefs().getBoolean("islogin"));
        // Account creation also broadcasts the login action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.evtebex.loginactivity.login".equals(i.getAction())));
        assertTrue(login(PHONE, "se&cret=1").isFinishing()); // 密码里的 & 和 = 原样保存
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        server.register(PHONE, "secret1");
        LoginActivity from = open(LoginActivity.class);
        click(from, R.id.tv_forget_psw);
        ForgetPwdActivity forget = open(shadowOf(from).getNextStartedActivity(), ForgetPwdActivity.class);
        String code = sendCode(forget, PHONE);
        // A wrong code, the real one with a 0 added, must show the error and leave the progress
        // dialog dismissed.
        type(forget, R.id.et_ver, code + "0");
        type(forget, R.id.et_set_password, "se&cret=2");
        click(forget, R.id.btn_createAccount);
        waitFor(() -> shown(forget, R.id.tv_login_error));
        assertFalse(dialog("正在修改密码...").isShowing());
        assertFalse(forget.isFinishing());
        type(forget, R.id.et_ver, code);
        click(forget, R.id.btn_createAccount);
        waitFor(forget::isFinishing);
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // On success the user is sent to LoginActivity, with FLAG_ACTIVITY_CLEAR_TASK set among
        // its flags.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Afterwards the old password is refused and the new one is accepted.
        assertTrue(shown(login(PHONE, "secret1"), R.id.tv_login_error));
        assertTrue(login(PHONE, "se&cret=2").isFinishing());
    }

    @Test
    public void theUserAgreementShowsItsPageAndBackLeaves() {
        LoginActivity from = open(LoginActivity.class);
        click(from, R.id.yonghuxieyi);
        XieyiActivity xieyi = open(shadowOf(from).getNextStartedActivity(), XieyiActivity.class);
        WebView page = xieyi.findViewById(R.id.webview);
        assertEquals("file:///android_asset/yonghuxieyiIndex.html", shadowOf(page).getLastLoadedUrl());
        // A key other than back is ignored; only back finishes the agreement screen.
        xieyi.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(xieyi.isFinishing());
        xieyi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(xieyi.isFinishing());
    }

    @Test
    public void anEmptyFieldShowsTheErrorOnEveryForm() {
        // Each form below is sent with a required field left empty. The error shows at once, with
        // no wait, and the forgotten-password form shows no progress dialog.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone_number, PHONE);
        click(login, R.id.btn_Login);
        assertTrue(shown(login, R.id.tv_login_error));

        FastLoginActivity fast = open(FastLoginActivity.class);
        type(fast, R.id.et_phone_number, PHONE);
        click(fast, R.id.btn_Login);
        assertTrue(shown(fast, R.id.tv_login_error));

        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.et_phone_number, PHONE);
        type(register, R.id.et_ver, "123456");
        click(register, R.id.btn_createAccount);
        assertTrue(shown(register, R.id.tv_login_error));

        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        type(forget, R.id.et_ver, "123456");
        type(forget, R.id.et_set_password, "secret2");
        click(forget, R.id.btn_createAccount);
        assertTrue(shown(forget, R.id.tv_login_error));
        assertNull(dialog("正在修改密码..."));
        // The assertion expects 0 for PHONE, since no form here created its member.
        assertEquals(0, server.memberId(PHONE));
    }

    @Test
    public void theRegisterStateDecidesWhoGetsACode() throws Exception {
        String newPhone = "13800000002";
        server.register(PHONE, "secret1");
        // 快捷登录：已注册 (is_registe "0") 发码；未注册转去创建账号并带上号码
        FastLoginActivity fast = open(FastLoginActivity.class);
        sendCode(fast, PHONE);
        type(fast, R.id.et_phone_number, newPhone);
        click(fast, R.id.bt_send_ver);
        waitFor(() -> next(fast) != null);
        // getNextStartedActivity removes the intent, unlike next.
        Intent toRegister = shadowOf(fast).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        assertEquals(newPhone, toRegister.getStringExtra("phonenumber"));
        assertNull(server.lastCode(newPhone));
        // 1380000 has only seven digits, and the reply must show the error.
        askState(fast, "1380000");
        assertTrue(shown(fast, R.id.tv_login_error));

        // 创建账号：新号码发码，已注册的号码和格式不对 (is_mobile "1") 的号码不发
        RegisterActivity register = open(RegisterActivity.class);
        sendCode(register, newPhone);
        String old = server.lastCode(PHONE);
        // The registered phone and the malformed one are asked in turn. Only the last reply's
        // error state is checked; the recorded codes show that neither phone got a new code.
        for (String phone : new String[]{PHONE, "1380000"}) {
            askState(register, phone);
        }
        assertTrue(shown(register, R.id.tv_login_error));
        assertEquals(old, server.lastCode(PHONE));
        assertNull(server.lastCode("1380000"));
        // 忘记密码：只给已注册的号码发码
        ForgetPwdActivity forget = open(ForgetPwdActivity.class);
        // An unregistered phone gets no code here, while the registered one gets a fresh code that
        // differs from the one sent earlier.
        askState(forget, "13800000003");
        assertNull(server.lastCode("13800000003"));
        askState(forget, "1380000");
        assertTrue(shown(forget, R.id.tv_login_error));
        assertNotEquals(old, sendCode(forget, PHONE));
    }
}
