/*
 * Covers the settings screen and the account screens behind AccountSafetyActivity. It checks row
 * navigation, cache clearing and logout, the certification offer, and the mode switch with the
 * home tabs it rebuilds. It checks password and number changes by logging in again, identity
 * entry, and phone verification, which either logs in an existing member or forwards a new number
 * to registration. Helpers from AccountLoginTest open screens, type, click and find dialogs. The
 * server is reached through SyncHttpPoster or server.
 */
package com.evtebex.android.activity.set;

import static com.evtebex.android.activity.AccountLoginTest.click;
import static com.evtebex.android.activity.AccountLoginTest.dialog;
import static com.evtebex.android.activity.AccountLoginTest.next;
import static com.evtebex.android.activity.AccountLoginTest.open;
import static com.evtebex.android.activity.AccountLoginTest.shown;
import static com.evtebex.android.activity.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.MainpageActivity;
import com.evtebex.android.activity.PingtaiActivity;
import com.evtebex.android.activity.RegisterActivity;
import com.evtebex.android.activity.XieyiActivity;
import com.evtebex.android.activity.authentication.PerfectInfoActivity;
import com.evtebex.android.activity.set.message.MessageActivity;
import com.evtebex.android.dynamic.ClassroomFragment;
import com.evtebex.android.http.SyncHttpPoster;
import com.evtebex.android.newactivity.HomeActiviy;
import com.evtebex.android.newfragment.HomeFragment;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Settings (SettingActivity) and the account screens behind AccountSafetyActivity. */
public class AccountSettingsTest extends AppTestCase {
    /**
     * The member every test logs in as.
     */
    private static final String PHONE = "13800000001";

    /** The stand-in's reply code for a login with this password. */
    private static int loginCode(String phone, String password) throws Exception {
        return JSON.parseObject(SyncHttpPoster.postSync("https://api.example:8766/v1/login",
                "member_mobile=" + phone + "&member_passwd=" + URLEncoder.encode(password, "UTF-8")).message).getIntValue("code");
    }

    /** A logged-in member who has passed certification and switched to 美业人 (as PerfectShopInfoActivity leaves it). */
    private void certifiedWorker() {
        int id = loggedInMember(PHONE, "secret1");
        String token = "&token=" + prefs().getString("token");
        SyncHttpPoster.postSync("https://api.example:8766/v1/user/updateUserAuthInfo", "nickname=li&skillType=0&rest=2" + token);
        SyncHttpPoster.postSync("https://api.example:8766/v1/user/setMemberState", "appmode=1" + token);
        prefs().putInt("w_member_id", id);
        prefs().putInt("appmode", 1);
    }

    /**
     * Keeps only visible fragments in the main tab container, so a count of 1 proves just one tab
     * page is shown.
     */
    private static List<Fragment> visibleTabs(HomeActiviy home) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.tab_main_container) shown.add(f);
        }
        return shown;
    }

    @Test
    public void theRowsOpenTheirPagesClearCacheAndQuitLogsOut() {
        loggedInMember(PHONE, "secret1");
        HomeActiviy home = open(HomeActiviy.class);
        SettingActivity setting = open(SettingActivity.class);
        // rows and pages are parallel arrays: row i must start page i.
        int[] rows = {R.id.rela_set_account, R.id.rela_set_message, R.id.rela_set_about, R.id.rela_set_advice};
        Class<?>[] pages = {AccountSafetyActivity.class, MessageActivity.class, XieyiActivity.class, PingtaiActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(setting, rows[i]);
            assertEquals(pages[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }
        click(setting, R.id.rela_set_clear);
        // The 已清理 dialog exists but is no longer showing once the click returns.
        assertFalse(dialog("已清理").isShowing());

        click(setting, R.id.rela_set_quit);
        // Idling lets the logout finish. The home screen built earlier must then ask for login
        // when tab 4 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("islogin"));
        RadioGroup tabs = home.findViewById(R.id.tab_main_radio_group);
        tabs.getChildAt(4).performClick();
        assertTrue(dialog("此操作需要先登录，是否登录？").isShowing());
    }

    @Test
    public void aMemberWhoIsNotAWorkerIsOfferedCertification() {
        loggedInMember(PHONE, "secret1");
        SettingActivity setting = open(SettingActivity.class);
        assertEquals("认证成为发型师", ((TextView) setting.findViewById(R.id.tv_qualify)).getText().toString());
        click(setting, R.id.rela_set_qualify);
        // A non-worker's qualify row opens certification and closes settings.
        assertEquals(PerfectInfoActivity.class.getName(), next(setting));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void theModeSwitchStoresTheModeAndHomeShowsOnlyTheNewTabs() throws Exception {
        certifiedWorker();
        HomeActiviy home = open(HomeActiviy.class);
        RadioGroup tabs = home.findViewById(R.id.tab_main_radio_group);
        // In worker mode tab 3 shows ClassroomFragment. After switching to a normal user, the same
        // tab reads 附近, tab 0 is checked and HomeFragment alone is shown, even after tapping tab
        // 1.
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visibleTabs(home).get(0) instanceof ClassroomFragment);

        SettingActivity setting = open(SettingActivity.class);
        assertEquals("切换为普通用户", ((TextView) setting.findViewById(R.id.tv_qualify)).getText().toString());
        click(setting, R.id.rela_set_qualify);
        waitFor(setting::isFinishing);
        // The new mode 0 must be stored both locally and on the server.
        assertEquals(0, prefs().getInt("appmode"));
        assertEquals(0, server.member(PHONE).getIntValue("appmode"));
        assertEquals("附近", ((RadioButton) tabs.getChildAt(3)).getText().toString());
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
        List<Fragment> shown = visibleTabs(home);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeFragment);

        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown = visibleTabs(home);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeFragment);
    }

    @Test
    public void theAccountScreensChangeThePasswordAndTheNumber() throws Exception {
        loggedInMember(PHONE, "secret1");
        AccountSafetyActivity safety = open(AccountSafetyActivity.class);
        click(safety, R.id.tv_account_save_pwd);
        SavePwdActivity save = open(shadowOf(safety).getNextStartedActivity(), SavePwdActivity.class);
        type(save, R.id.et_pwd, "wrong1");
        type(save, R.id.et_pwd2, "se&cret2");
        click(save, R.id.btn_save_pwd);
        // A wrong old password shows the error only after the server replies, and the screen stays
        // open.
        waitFor(() -> shown(save, R.id.tv_pwd_error));
        assertFalse(save.isFinishing());
        type(save, R.id.et_pwd, "secret1");
        click(save, R.id.btn_save_pwd);
        waitFor(save::isFinishing);
        // The new password, containing &, must log in and the old one must be refused.
        assertEquals(200, loginCode(PHONE, "se&cret2"));
        assertEquals(400, loginCode(PHONE, "secret1"));

        click(safety, R.id.tv_account_meiyo_num);
        MeiyoNumActivity number = open(shadowOf(safety).getNextStartedActivity(), MeiyoNumActivity.class);
        type(number, R.id.et_meiyo_num, "li2024");
        click(number, R.id.btn_save_meiyo);
        waitFor(number::isFinishing);
        assertEquals("li2024", server.member(PHONE).getString("meiyono"));

        click(safety, R.id.tv_account_change_pwd);
        ChangePwdActivity change = open(shadowOf(safety).getNextStartedActivity(), ChangePwdActivity.class);
        type(change, R.id.et_oldpwd, "se&cret2");
        type(change, R.id.et_newpwd, "secret3");
        type(change, R.id.et_newpwd2, "secret4");
        click(change, R.id.btn_save_allpwd);
        // Mismatched new passwords are caught at once without waiting, and the screen stays open.
        assertTrue(shown(change, R.id.tv_pwd_error));
        assertFalse(change.isFinishing());
        type(change, R.id.et_newpwd2, "secret3");
        click(change, R.id.btn_save_allpwd);
        waitFor(change::isFinishing);
        assertEquals(200, loginCode(PHONE, "secret3"));
        assertEquals(400, loginCode(PHONE, "se&cret2"));

        click(safety, R.id.tv_account_identification);
        IdentificationActivity identification = open(shadowOf(safety).getNextStartedActivity(), IdentificationActivity.class);
        type(identification, R.id.et_name, "李明");
        type(identification, R.id.et_identi, "330106199001011234");
        click(identification, R.id.btn_save_identi);
        // A name with an 18-character id passes the local check and opens the success screen
        // showing the name.
        assertFalse(shown(identification, R.id.tv_identiinfo_error));
        IdentifySuccessActivity success = open(shadowOf(identification).getNextStartedActivity(), IdentifySuccessActivity.class);
        assertEquals("李明", ((TextView) success.findViewById(R.id.tv_identi_name)).getText().toString());

        IdentificationActivity nameOnly = open(IdentificationActivity.class);
        type(nameOnly, R.id.et_name, "李明");
        click(nameOnly, R.id.btn_save_identi);
        // A name without an id shows the error and starts nothing.
        assertTrue(shown(nameOnly, R.id.tv_identiinfo_error));
        assertNull(next(nameOnly));
    }

    @Test
    public void verifyPhoneSendsACodeToAMemberAndSendsANewNumberToRegister() throws Exception {
        loggedInMember(PHONE, "secret1");
        AccountSafetyActivity safety = open(AccountSafetyActivity.class);
        click(safety, R.id.tv_account_vertify_phone);
        VertifyPhoneActivity verify = open(shadowOf(safety).getNextStartedActivity(), VertifyPhoneActivity.class);
        type(verify, R.id.tv_phonenumber, "12345");
        click(verify, R.id.bt_send_ver);
        // A five-digit number is refused with the login error.
        waitFor(() -> shown(verify, R.id.tv_login_error));

        // server.lastCode holds the newest code sent to a number, so a change in it proves a send
        // happened.
        String before = server.lastCode(PHONE);
        type(verify, R.id.tv_phonenumber, PHONE);
        click(verify, R.id.bt_send_ver);
        waitFor(() -> !server.lastCode(PHONE).equals(before));

        type(verify, R.id.et_ver, server.lastCode(PHONE));
        click(verify, R.id.btn_save_phone);
        // The right code opens MainpageActivity with the login reply as LOGININFO, code 200, for
        // the same member id.
        waitFor(() -> next(verify) != null);
        Intent saved = shadowOf(verify).getNextStartedActivity();
        assertEquals(MainpageActivity.class.getName(), saved.getComponent().getClassName());
        JSONObject login = JSON.parseObject(saved.getStringExtra("LOGININFO"));
        assertEquals(200, login.getIntValue("code"));
        assertEquals(server.memberId(PHONE), login.getJSONObject("data").getIntValue("member_id"));

        type(verify, R.id.tv_phonenumber, "13800000002");
        click(verify, R.id.bt_send_ver);
        waitFor(() -> next(verify) != null);
        // An unregistered number goes straight to registration with that number, and no code is
        // ever sent to it.
        Intent register = shadowOf(verify).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13800000002", register.getStringExtra("phonenumber"));
        assertNull(server.lastCode("13800000002"));
    }
}
