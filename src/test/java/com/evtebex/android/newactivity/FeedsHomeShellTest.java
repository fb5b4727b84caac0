/*
 * Tests HomeActiviy's bottom tabs and its login gate. The tab labels and the first home page
 * depend on the appmode pref, which is read when the activity is built. The publish button, the
 * mine tab and the follow tab of the home list stay gated behind the login prompt until the login
 * broadcast. An exit_app broadcast clears the login and locks them again. Fragment checks idle the
 * main looper first, because tab and fragment changes are posted rather than done at once.
 */
package com.evtebex.android.newactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtebex.android.FeedsTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.MinePageFragment;
import com.evtebex.android.activity.PublishActivity;
import com.evtebex.android.newfragment.HomeFragment;
import com.evtebex.android.newfragment.HomeHotFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FeedsHomeShellTest extends FeedsTestCase {

    /**
     * Reads the label of the radio button at index in the bottom tab group.
     */
    private static String tab(HomeActiviy home, int index) {
        return ((RadioButton) ((RadioGroup) home.findViewById(R.id.tab_main_radio_group)).getChildAt(index)).getText().toString();
    }

    /**
     * Child 4 is the mine tab; idling lets posted fragment work finish before the checks.
     */
    private static void checkMine(HomeActiviy home) {
        ((RadioGroup) home.findViewById(R.id.tab_main_radio_group)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsFollowTheModeAndPublishingAsksALoggedOutPersonToLogIn() {
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        assertEquals("美业人", tab(home, 1));
        assertEquals("附近", tab(home, 3));
        shadowOf(home).getNextStartedActivity(); // the permission request

        // tab_main_iv is the publish button.
        home.findViewById(R.id.tab_main_iv).performClick();
        assertEquals("此操作需要先登录，是否登录？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // After the sure click, dialogText no longer finds the prompt.
        assertEquals(null, dialogText());

        // appmode is read when the activity is created, so a new activity is built to see the mode
        // 1 labels.
        prefs().putInt("appmode", 1);
        HomeActiviy mode1 = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        assertEquals("发现", tab(mode1, 1));
        assertEquals("课堂", tab(mode1, 3));
    }

    @Test
    public void choosingFollowWhileLoggedOutShowsTheLoginPrompt() {
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        ((TabLayout) home.findViewById(R.id.activity_home_list_tab_layout)).getTabAt(0).select();
        assertEquals("此操作需要先登录，是否登录？", dialogText());
    }

    @Test
    public void mineAndPublishAreLockedUntilTheLoginBroadcastAndAgainAfterExit() {
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        RadioGroup tabs = home.findViewById(R.id.tab_main_radio_group);
        checkMine(home);
        // When logged out, the mine click leaves tab 0 checked as well as showing the prompt.
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
        assertEquals("此操作需要先登录，是否登录？", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        loggedInMember("13800000009", "secret9");
        // The mine tab and publish unlock only after this broadcast, not from the login alone.
        home.sendBroadcast(new Intent("com.evtebex.loginactivity.login"));
        shadowOf(Looper.getMainLooper()).idle();
        checkMine(home);
        assertEquals(tabs.getChildAt(4).getId(), tabs.getCheckedRadioButtonId());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MinePageFragment && f.isVisible()));
        assertEquals(null, dialogText());
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.tab_main_iv).performClick();
        assertEquals(PublishActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.sendBroadcast(new Intent("exit_app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("islogin"));
        // Logging out also moves the checked tab back to tab 0.
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
        checkMine(home);
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
        assertEquals("此操作需要先登录，是否登录？", dialogText());
    }

    private static Fragment shown(HomeActiviy home) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first visible fragment; get() throws if none is visible.
        return home.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).findFirst().get();
    }

    @Test
    public void aModeSwitchShowsTheFirstPageThatModeStartsWith() {
        prefs().putInt("appmode", 1);
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        assertEquals(HomeHotFragment.class, shown(home).getClass());
        // This broadcast's appmode extra swaps the home page shown on tab 0 without rebuilding the
        // activity.
        home.sendBroadcast(new Intent("com.evtebex.setting.qiehuan").putExtra("appmode", 0));
        assertEquals(HomeFragment.class, shown(home).getClass());
        home.sendBroadcast(new Intent("com.evtebex.setting.qiehuan").putExtra("appmode", 1));
        assertEquals(HomeHotFragment.class, shown(home).getClass());
    }

    @Test
    public void aHomePageShownAgainAfterLogoutKeepsItsTwoTabs() {
        // For each mode, the home page is shown, hidden by the logout, and shown again, and it
        // must still carry both tabs.
        for (int mode : new int[]{0, 1}) { // HomeFragment, then HomeHotFragment
            prefs().putInt("appmode", mode);
            HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
            RadioGroup tabs = home.findViewById(R.id.tab_main_radio_group);
            tabs.getChildAt(1).performClick();
            home.sendBroadcast(new Intent("exit_app"));
            shadowOf(Looper.getMainLooper()).idle();
            tabs.getChildAt(1).performClick();
            assertEquals(2, ((TabLayout) shown(home).getView().findViewById(R.id.activity_home_list_tab_layout)).getTabCount());
        }
    }
}
