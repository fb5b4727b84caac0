/*
 * Checks how MainpageActivity switches among its bottom-bar pages and tabs, always showing exactly
 * one fragment. It also checks that fragments are reused across lifecycle round trips, and that
 * after the login broadcast each page is rebuilt without piling up old fragments. The helpers idle
 * the main looper first, so that pending fragment transactions have been committed before the
 * fragment manager is read. A member_id extra opens a single member's page with the bottom bar
 * hidden.
 */
package com.evtebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.evtebex.android.FeedsTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.search.s.SearchInfoActivity;
import com.evtebex.android.dynamic.AttentionFragment;
import com.evtebex.android.dynamic.DynamicFragment;
import com.evtebex.android.dynamic.DynamicListFragment;
import com.evtebex.android.newactivity.HomeActiviy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@Config(qualifiers = "h4000dp")
public class FeedsMainpageTest extends FeedsTestCase {

    /** The one fragment MainpageActivity shows. */
    private static Fragment shown(MainpageActivity main) {
        // Fragment switches are committed on the main looper, so it is drained before counting.
        // More or fewer than one visible fragment fails the test here.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).collect(Collectors.toList());
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** How many fragments of a kind MainpageActivity holds, shown or hidden. */
    private static long held(MainpageActivity main, Class<?> kind) {
        shadowOf(Looper.getMainLooper()).idle();
        // Hidden fragments are counted too, so a page rebuilt without removing its old copy shows
        // up as 2.
        return main.getSupportFragmentManager().getFragments().stream().filter(kind::isInstance).count();
    }

    private String nextStarted(MainpageActivity main) {
        // Throws if nothing was started, so each call needs a preceding tap that starts a screen.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensOverALivingHomeAndSwitchesItsPagesOneAtATime() throws Exception {
        String author = tokenOf("13800000001");
        publish(author, "first", "hello", "", 0);
        publish(author, "work", "cut", "", 1);
        loggedInMember("13800000009", "secret9");
        // HomeActiviy is built and stopped first; MainpageActivity is meant to run over a living
        // home.
        Robolectric.buildActivity(HomeActiviy.class).setup().pause().stop(); // left behind the login screens

        MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        // Clears anything started during setup, so nextStarted below reads only the screens opened
        // by the taps.
        shadowOf(main).clearNextStartedActivities();
        assertEquals("[首页, 美业人, 附近, 我的]", texts(main.findViewById(R.id.linear_bottombar)).toString());
        Fragment home = shown(main);
        assertTrue(home instanceof AttentionFragment);
        // The posts are published by another member before the home page loads. "first" must
        // appear on the home page and "work" on the found page.
        waitFor(() -> texts(home.getView()).contains("first"));

        main.findViewById(R.id.found_page).performClick();
        Fragment found = shown(main);
        assertTrue(found instanceof DynamicFragment);
        waitFor(() -> texts(found.getView()).contains("work"));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        assertTrue(shown(main) instanceof DynamicListFragment);
        main.findViewById(R.id.main_page).performClick();
        // Going back to the home page must show the very same fragment instance, not a rebuilt
        // one.
        assertEquals(home, shown(main));

        main.findViewById(R.id.add_page).performClick();
        assertEquals(PublishActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.main_search_et_input).performClick();
        assertEquals(SearchInfoActivity.class.getName(), nextStarted(main));
        // A single Back press only warns with a toast; the activity is not expected to finish on
        // it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

        Intent member = new Intent(main, MainpageActivity.class).putExtra("member_id", server.memberId("13800000001"));
        MainpageActivity page = Robolectric.buildActivity(MainpageActivity.class, member).setup().get();
        // Given a member_id, the page shows that member's MinePageFragment alone, without the
        // bottom bar.
        assertEquals(View.GONE, page.findViewById(R.id.linear_bottombar).getVisibility());
        assertTrue(shown(page) instanceof MinePageFragment);
    }

    @Test
    public void theHotPageIsStillShownAfterReturningFromAnotherScreen() {
        loggedInMember("13800000009", "secret9");
        ActivityController<MainpageActivity> controller = Robolectric.buildActivity(MainpageActivity.class).setup();
        MainpageActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(0).select();
        // Selecting tab 0 and then tab 1 ends on the hot tab, which shows an AttentionFragment.
        tabs.getTabAt(1).select();
        Fragment hot = shown(main);
        assertTrue(hot instanceof AttentionFragment);

        controller.pause().stop().restart().start().resume();
        // A stop/restart round trip must leave the same fragment instance visible.
        assertEquals(hot, shown(main));
    }

    @Test
    public void aPageBuiltAfreshReplacesTheFragmentItWasBuiltBefore() {
        int member = loggedInMember("13800000009", "secret9");
        ActivityController<MainpageActivity> controller = Robolectric.buildActivity(MainpageActivity.class).setup();
        MainpageActivity main = controller.get();
        // The login broadcast is what the publish flow also sends.
        main.sendBroadcast(new Intent("com.evtebex.loginactivity.login")); // from now on each page is built afresh
        main.findViewById(R.id.found_page).performClick();
        main.findViewById(R.id.main_page).performClick();
        // After the pages are rebuilt and switched back, each kind must still be held once. The
        // old copies must be replaced rather than kept hidden.
        assertEquals(1, held(main, AttentionFragment.class));
        assertEquals(1, held(main, DynamicFragment.class));
        controller.pause().stop().restart().start().resume(); // back from another screen
        assertEquals(1, held(main, AttentionFragment.class));
        assertTrue(shown(main) instanceof AttentionFragment);

        Intent page = new Intent(main, MainpageActivity.class).putExtra("member_id", member);
        // The member page follows the same rule: exactly one MinePageFragment.
        assertEquals(1, held(Robolectric.buildActivity(MainpageActivity.class, page).setup().get(), MinePageFragment.class));
    }
}
