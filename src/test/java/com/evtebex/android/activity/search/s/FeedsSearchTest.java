/*
 * Tests the search screen: the hot keywords and history, results that refresh as the keyword
 * changes, the submit filter, taps that require login, the per-tab results screen, and a keyword
 * containing special characters. Each test publishes posts through the inherited helpers, builds
 * the screens, then reads the results list after idling the main looper.
 */
package com.evtebex.android.activity.search.s;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtebex.android.FeedsTestCase;
import com.evtebex.android.R;
import com.evtebex.android.newactivity.HomeActiviy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * A very tall screen lays out every result row as a child, which getChildAt in tap relies on.
 */
@Config(qualifiers = "h4000dp")
public class FeedsSearchTest extends FeedsTestCase {

    private static SearchInfoActivity open() {
        return Robolectric.buildActivity(SearchInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchInfoActivity.class)).setup().get();
    }

    private static void submit(SearchInfoActivity search, String keyword) {
        ((TextView) search.findViewById(R.id.search_et_input)).setText(keyword);
        search.findViewById(R.id.search_btn_submit).performClick();
    }

    /**
     * Idles the main looper so posted list updates land before the texts are read. Called inside
     * waitFor.
     */
    private static List<String> shown(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        return texts(list);
    }

    /** Taps the result row; returns the screen it opens with its int extras and "content", or null. */
    private static String tap(SearchInfoActivity search, int row) {
        ListView results = search.findViewById(R.id.main_lv_search_results);
        // Clicks the laid-out child at that position. A null intent means the tap opened nothing,
        // for example when a login dialog appeared instead. Missing int extras show as -1.
        results.performItemClick(results.getChildAt(row), row, row);
        Intent next = shadowOf(search).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName() + " " + next.getIntExtra("dynamic_id", -1) + " "
                + next.getIntExtra("type", -1) + " " + next.getStringExtra("content") + " " + next.getIntExtra("member_id", -1);
    }

    @Test
    public void typingListsMatchingPostsSubmittingFiltersThemAndATapOpensOneOnceLoggedIn() throws Exception {
        String author = tokenOf("13800000001");
        for (String title : new String[]{"cut one", "cut two", "cut three"}) {
            publish(author, title, "text", "", 0);
        }
        int cutFour = publish(author, "cut four", "text", "", 0);
        publish(author, "perm", "after the cut", "", 0);
        publish(author, "dye", "color", "", 0);
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        // Clears whatever home started during setup, so the next started activity is the one
        // opened by the search field.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.main_search_et_input).performClick();
        SearchInfoActivity search = Robolectric.buildActivity(SearchInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("热搜0", "热搜1", "热搜2", "热搜3", "热搜4", "热搜5", "热搜6", "热搜7", "热搜8", "热搜9"),
                texts(search.findViewById(R.id.search_flow_hot)));

        View results = search.findViewById(R.id.main_lv_search_results);
        waitFor(() -> shown(results).size() == 8); // the first search, with no keyword, lists every post
        ((TextView) search.findViewById(R.id.search_et_input)).setText("cut");
        // Typing alone refreshes the list: two header rows plus five posts, newest first. The post
        // perm matches through its text, after the cut.
        waitFor(() -> shown(results).size() == 7);
        assertEquals(Arrays.asList("相关用户", "相关动态", "perm", "cut four", "cut three", "cut two", "cut one"), shown(results));
        // While logged out, row 4 (cut three) opens nothing and asks for login.
        assertEquals(null, tap(search, 4));
        assertEquals("查看此需要先登录，是否登录？", dialogText());

        search.findViewById(R.id.search_btn_submit).performClick();
        assertEquals("完成搜素", ShadowToast.getTextOfLatestToast());
        // Submitting drops perm, leaving six rows.
        assertEquals(Arrays.asList("相关用户", "相关动态", "cut four", "cut three", "cut two", "cut one"), shown(results));
        loggedInMember("13800000009", "secret9");
        // Now logged in, row 2 is cut four. It opens the detail screen with its post id and author
        // id. Type is unset (-1) and content is null.
        assertEquals(".activity.DetailActivity " + cutFour + " -1 null " + server.memberId("13800000001"), tap(search, 2));
        // The related-posts header opens DynaUserActivity with type 0 and the keyword; the
        // related-users header opens it with type 2.
        assertEquals(".activity.search.s.DynaUserActivity -1 0 cut -1", tap(search, 1));
        assertEquals(".activity.search.s.DynaUserActivity -1 2 cut -1", tap(search, 0));
    }

    @Test
    public void theHistoryKeepsTheTenNewestKeywordsNewestFirstWithoutRepeatsOrEmptyOnes() {
        SearchInfoActivity search = open();
        for (int i = 1; i <= 11; i++) {
            submit(search, "k" + i);
        }
        submit(search, "k3");
        submit(search, "");
        assertEquals(Arrays.asList("k3", "k11", "k10", "k9", "k8", "k7", "k6", "k5", "k4", "k2"),
                texts(open().findViewById(R.id.search_flow_history)));
    }

    @Test
    public void resultsByTabListMatchingPostsThatOpenAndMatchingMembers() throws Exception {
        String author = tokenOf("13800000001");
        // Renaming the author to cutter lets the member tab match the keyword cut.
        data(API + "user/updatenickname", "nickname=cutter&token=" + author);
        int post = publish(author, "cut one", "text", "", 0);
        publish(author, "perm", "text", "", 0);
        loggedInMember("13800000009", "secret9");

        Intent byPosts = new Intent(RuntimeEnvironment.getApplication(), DynaUserActivity.class)
                .putExtra("dynaid", post).putExtra("memberid", 0).putExtra("content", "cut").putExtra("type", 0);
        DynaUserActivity tabs = Robolectric.buildActivity(DynaUserActivity.class, byPosts).setup().get();
        GridView grid = tabs.findViewById(R.id.dyna_user_gridview);
        // The posts tab lists only cut one. Its first three texts are the title, the text and the
        // author's nickname.
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(Arrays.asList("cut one", "text", "cutter"), texts(grid).subList(0, 3));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(post, detail.getIntExtra("dynamic_id", 0));

        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> grid.getChildCount() == 1 && texts(grid).contains("cutter") && !texts(grid).contains("cut one"));
    }

    @Test
    public void theFirstSearchHasNoKeywordAndATypedOneIsSentWholeAndMayFindNothing() throws Exception {
        String author = tokenOf("13800000001");
        publish(author, "cut", "text", "", 0);
        publish(author, "cut%26dye", "text", "", 0);
        loggedInMember("13800000009", "secret9");
        SearchInfoActivity search = open();
        View results = search.findViewById(R.id.main_lv_search_results);
        // With no keyword there are two header rows plus both posts. Tapping a header passes an
        // empty content, hence the double space.
        waitFor(() -> shown(results).size() == 4);
        assertEquals(".activity.search.s.DynaUserActivity -1 0  -1", tap(search, 1));

        ((TextView) search.findViewById(R.id.search_et_input)).setText("cut&dye");
        // The list shows the second post as cut&dye. If the keyword were cut short at the & to
        // cut, both posts would match and four rows would show. Three rows prove it was sent
        // whole, and perm finds no post, leaving only the two headers.
        waitFor(() -> shown(results).size() == 3);
        assertEquals(Arrays.asList("相关用户", "相关动态", "cut&dye"), shown(results));
        ((TextView) search.findViewById(R.id.search_et_input)).setText("perm");
        waitFor(() -> shown(results).size() == 2);
    }
}
