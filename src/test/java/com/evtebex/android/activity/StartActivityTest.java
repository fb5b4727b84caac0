/*
 * Checks the start screen: it resets the is_worker pref, moves to HomeActiviy on its first tab
 * after a one-second delay, and drops a saved login older than seven days. Login age comes from
 * the currenttime pref, written by daysAgo.
 */
package com.evtebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.newactivity.HomeActiviy;
import com.evtebex.android.newfragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

public class StartActivityTest extends AppTestCase {

    private String daysAgo(int days) {
        // Goes one extra minute past the whole days, so 7 gives an age just over seven days. The
        // 24L makes the product long; in int it would overflow past about 24 days.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000 - 60000));
    }

    @Test
    public void startStoresIsWorkerZeroThenOpensHomeWithItsFirstTab() {
        // Set to 1 beforehand so that reading 0 after setup proves the start screen wrote it.
        prefs().putInt("is_worker", 1);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(0, prefs().getInt("is_worker"));

        assertFalse(start.get().isFinishing());
        // The screen stays open until one second of main-looper time passes, then finishes and
        // starts home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(start.get().isFinishing());
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(HomeActiviy.class.getName(), next.getComponent().getClassName());

        // Home is built from the very intent the start screen sent, so any extras it carries take
        // effect.
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class, next).setup().get();
        RadioGroup tabs = home.findViewById(R.id.tab_main_radio_group);
        // The first radio button is checked, and HomeFragment is the visible fragment in the tab
        // container.
        assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.tab_main_container);
        assertTrue(shown instanceof HomeFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void aLoginEightDaysOldLogsOutAndSevenDaysKeepsIt() {
        // Seven days and a minute is still within the limit: the login and password are kept.
        prefs().putBoolean("islogin", true);
        prefs().putString("password", "secret1");
        prefs().putString("currenttime", daysAgo(7));
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(prefs().getBoolean("islogin"));
        assertEquals("secret1", prefs().getString("password"));

        // The same prefs are reused with an eight-day-old time. The next start clears islogin and
        // sets the password to an empty string.
        prefs().putString("currenttime", daysAgo(8));
        Robolectric.buildActivity(StartActivity.class).setup();
        assertFalse(prefs().getBoolean("islogin"));
        assertEquals("", prefs().getString("password"));
    }
}
