/*
 * Tests the post lists of the home and found screens against the server started for each test. It
 * covers the hot and follow lists, paging by pull up and refresh by pull down, and the empty
 * image. It also checks how a failed page request ends and is then asked for again. Posts, follows
 * and comments are made through the API before a screen is built, and each list is awaited until
 * its rows or counts match. A last test binds one comment row twice to check that the second
 * binding replaces the texts.
 */
package com.evtebex.android.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtebex.android.FeedsTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.MainpageActivity;
import com.evtebex.android.activity.minepage.info.MinePageItem;
import com.evtebex.android.newactivity.HomeActiviy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

/**
 * A screen 4000 dp tall lets a list lay out every loaded row as a child, so child counts equal
 * loaded rows.
 */
@Config(qualifiers = "h4000dp")
public class FeedsListTest extends FeedsTestCase {
    @Test
    public void hotListsThePostsWithTheirAuthorsAndFollowListsThePostsOfFollowedMembers() throws Exception {
        // Member 1 gets an avatar, a post with two pictures published with a last argument of 0
        // and one with 1; member 2 publishes with 1 and comments on the first post; logged-in
        // member 9 then follows member 1.
        String author = tokenOf("13800000001");
        data(API + "user/updateAvatar", "avatar=" + FILES + "a.png&token=" + author);
        int post = publish(author, "first", "hello", FILES + "p1.png," + FILES + "p2.png", 0);
        publish(author, "work", "cut", "", 1);
        String other = tokenOf("13800000002");
        publish(other, "other", "text", "", 1);
        data(API + "comment", "comment_type=1&contents=nice&dynamic_id=" + post + "&pre_id=0&token=" + other);
        loggedInMember("13800000009", "secret9");
        data(API + "user/followUser", "follow_member_id=" + server.memberId("13800000001") + "&type=1&token=" + prefs().getString("token"));

        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        PullToRefreshListView hot = feed(home, AttentionFragment.class);
        // The hot list shows only the post published with 0, so a single row is awaited.
        waitFor(() -> hot.getRefreshableView().getChildCount() == 1);
        View row = hot.getRefreshableView().getChildAt(0);
        List<String> shown = texts(row);
        // The texts run author, post time, follow state, title, content, then the comment's sender
        // and text and the counters; the time comes from the server's record so the check does not
        // rest on the clock.
        assertEquals(Arrays.asList("138****0001", server.posts().getJSONObject(2).getString("create_time"), "已关注", "first", "hello",
                "138****0002", ": nice", "0", "0", "评论", "1", "打赏 ", "0", "浏览 ", "0"), shown);
        assertEquals(FILES + "a.png", glideModel(row.findViewById(R.id.img_mydyna_head)));
        ViewGroup pictures = row.findViewById(R.id.picgroup);
        assertEquals(FILES + "p1.png", glideModel(pictures.getChildAt(0)));
        // The second picture is child 2 of the group, not child 1, so the group holds another view
        // between the two pictures.
        assertEquals(FILES + "p2.png", glideModel(pictures.getChildAt(2)));

        PullToRefreshListView follow = feed(home, DynamicListFragment2.class);
        waitFor(() -> follow.getRefreshableView().getChildCount() == 1);
        // The follow list shows member 1's post published with 1, as member 9 follows member 1.
        assertTrue(texts(follow.getRefreshableView().getChildAt(0)).containsAll(Arrays.asList("138****0001", "work", "cut")));
    }

    @Test
    public void aPostPublishedAfterAnEmptyFirstPageShowsOnPullingDown() throws Exception {
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        PullToRefreshListView hot = feed(home, AttentionFragment.class);
        // The empty image sits beside the list in its parent; it shows while page one is empty,
        // and the list stays shown along with it.
        View emptyImage = ((View) hot.getParent()).findViewById(R.id.mrt);
        waitFor(() -> emptyImage.getVisibility() == View.VISIBLE);
        assertTrue(hot.isShown());
        publish(tokenOf("13800000001"), "first", "text", "", 0);
        // true pulls down, which loads page one again and finds the new post, so the empty image
        // is hidden.
        pull(hot, true);
        waitFor(() -> hot.getRefreshableView().getChildCount() == 1);
        assertTrue(texts(hot).contains("first"));
        assertEquals(View.GONE, emptyImage.getVisibility());
    }

    @Test
    public void pageOneReplacesLaterPagesAppendAndAnEmptyPageKeepsTheList() throws Exception {
        String author = tokenOf("13800000001");
        for (int i = 1; i <= 12; i++) {
            publish(author, "post" + i, "text", "", 0);
        }
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        PullToRefreshListView hot = feed(home, AttentionFragment.class);
        // Twelve posts give a first page of ten; the first pull up appends the last two, and the
        // second gets an empty page that leaves the twelve rows, the list and the hidden empty
        // image as they were.
        waitFor(() -> hot.getRefreshableView().getCount() == 10);
        pull(hot, false);
        waitFor(() -> hot.getRefreshableView().getCount() == 12 && !hot.isRefreshing());
        pull(hot, false);
        waitFor(() -> !hot.isRefreshing());
        assertEquals(12, hot.getRefreshableView().getCount());
        assertEquals(View.VISIBLE, hot.getVisibility());
        assertEquals(View.GONE, ((View) hot.getParent()).findViewById(R.id.mrt).getVisibility());

        publish(author, "post13", "text", "", 0);
        pull(hot, true);
        // A pull down makes the list page one again: ten rows, with the newest post, post13,
        // first.
        waitFor(() -> hot.getRefreshableView().getCount() == 10 && !hot.isRefreshing());
        assertTrue(texts(hot.getRefreshableView().getChildAt(0)).contains("post13"));
    }

    @Test
    public void aFollowListEmptiedByAnUnfollowShowsNoPostsOnPullingDown() throws Exception {
        publish(tokenOf("13800000001"), "work", "cut", "", 1);
        loggedInMember("13800000009", "secret9");
        // The query ends in type= so the same string follows with 1 and unfollows with 0.
        String follow = "follow_member_id=" + server.memberId("13800000001") + "&token=" + prefs().getString("token") + "&type=";
        data(API + "user/followUser", follow + 1);
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        PullToRefreshListView list = feed(home, DynamicListFragment2.class);
        waitFor(() -> list.getRefreshableView().getCount() == 1);
        data(API + "user/followUser", follow + 0);
        // After the unfollow, a pull down gets an empty page one, which clears the list and shows
        // the empty image.
        pull(list, true);
        waitFor(() -> !list.isRefreshing());
        assertEquals(0, list.getRefreshableView().getCount());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.mrt).getVisibility());
    }

    @Test
    public void theFoundListsStartingEmptyShowWhatComesOnPullingDown() throws Exception {
        loggedInMember("13800000009", "secret9");
        MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        main.findViewById(R.id.found_page).performClick();
        PullToRefreshListView found = list(main, DynamicFragment.class);
        // The found list starts empty with its image shown, then fills on a pull down once member
        // 1 has a post.
        waitFor(() -> ((View) found.getParent()).findViewById(R.id.mrt).isShown());
        assertTrue(found.isShown());
        publish(tokenOf("13800000001"), "work", "cut", "", 1);
        pull(found, true);
        waitFor(() -> found.getRefreshableView().getCount() == 1 && !found.isRefreshing());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select(); // 关注
        PullToRefreshListView follow = list(main, DynamicListFragment.class);
        waitFor(() -> ((View) follow.getParent()).findViewById(R.id.mrt).isShown());
        assertTrue(follow.isShown());
        String following = "follow_member_id=" + server.memberId("13800000001") + "&token=" + prefs().getString("token") + "&type=";
        data(API + "user/followUser", following + 1);
        // The follow tab fills after a follow and empties after an unfollow, each on a pull down.
        pull(follow, true);
        waitFor(() -> follow.getRefreshableView().getCount() == 1 && !follow.isRefreshing());
        data(API + "user/followUser", following + 0);
        pull(follow, true);
        waitFor(() -> !follow.isRefreshing());
        assertEquals(0, follow.getRefreshableView().getCount());
    }

    /** The logged-in member follows one whose posts fill more than a page of each list: eleven 美业人 posts and eleven others. */
    private void elevenPostsOfEachKindFollowed() {
        // Eleven posts of each kind give every list a first page of ten and a second page of one.
        String author = tokenOf("13800000001");
        for (int i = 1; i <= 11; i++) {
            publish(author, "post" + i, "text", "", 0);
            publish(author, "work" + i, "text", "", 1);
        }
        loggedInMember("13800000009", "secret9");
        data(API + "user/followUser", "follow_member_id=" + server.memberId("13800000001") + "&type=1&token=" + prefs().getString("token"));
    }

    /** With the stand-in stopped, a pull up ends and tells so; once it is back, the next pull up brings the page that failed. */
    private void pullUpFailsThenBringsTheSecondPage(Runnable show, PullToRefreshListView... feeds) throws Exception {
        ((HttpServer) System.getProperties().remove("server.StubServer.http")).stop(0);
        // Each failing list must end its refresh and show the failure toast; the toast is reset
        // after each check so the next list has to raise its own.
        for (PullToRefreshListView feed : feeds) {
            show.run();
            pull(feed, false);
            waitFor(() -> !feed.isRefreshing());
            assertEquals("请求数据失败，请检查网络是否连接！", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        server = StubServer.start(); // afresh, so the same members and posts again
        // The fresh server is empty, so the posts and the follow are made again.
        elevenPostsOfEachKindFollowed();
        for (PullToRefreshListView feed : feeds) {
            show.run();
            pull(feed, false);
            // Eleven rows means the ten from before plus the one of page two, so the page that
            // failed is asked for again and not skipped.
            waitFor(() -> feed.getRefreshableView().getCount() == 11 && !feed.isRefreshing());
        }
    }

    @Test
    public void aFailedPullUpOnTheHomeListsEndsAndItsPageComesNext() throws Exception {
        elevenPostsOfEachKindFollowed();
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        PullToRefreshListView hot = feed(home, AttentionFragment.class), follow = feed(home, DynamicListFragment2.class);
        waitFor(() -> hot.getRefreshableView().getCount() == 10 && follow.getRefreshableView().getCount() == 10);
        // Both home lists stay reachable without switching, so the show step does nothing.
        pullUpFailsThenBringsTheSecondPage(() -> { }, hot, follow);
    }

    @Test
    public void aFailedPullUpOnTheFoundListsEndsAndItsPageComesNext() throws Exception {
        elevenPostsOfEachKindFollowed();
        MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        main.findViewById(R.id.found_page).performClick();
        tabs.getTabAt(0).select(); // 关注
        PullToRefreshListView found = list(main, DynamicFragment.class), follow = list(main, DynamicListFragment.class);
        waitFor(() -> found.getRefreshableView().getCount() == 10 && follow.getRefreshableView().getCount() == 10);
        // The tab index sits in a one-element array so the lambda can change it; each run flips it
        // with XOR, selecting tabs 0, 1, 0, 1, which fits follow then found on each pass.
        int[] tab = {1};
        pullUpFailsThenBringsTheSecondPage(() -> tabs.getTabAt(tab[0] ^= 1).select(), follow, found);
    }

    private static PullToRefreshListView list(MainpageActivity main, Class<? extends Fragment> type) {
        // Idles the main looper so pending fragment transactions have run, then returns the list
        // of the first added fragment of the given type, failing the test if there is none.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView().findViewById(R.id.main_page_gridview);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    @Test
    public void aCommentRowBoundAgainShowsTheNewCommentOfTheSameSender() {
        MinePageItem first = new MinePageItem(), second = new MinePageItem();
        first.setFromNickname("138****0002");
        first.setContent("nice");
        second.setFromNickname("138****0002");
        second.setToNickname("138****0001");
        second.setContent("thanks");
        CommentAdapter adapter = new CommentAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(first, second));
        CommentAdapter.CommentViewHolder row = adapter.inflateHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // The same holder is bound to row 0 and then row 1; the second item has a receiver, so the
        // texts become sender, 回复, receiver and content, with nothing left from the first item.
        adapter.bindComment(row, 0);
        adapter.bindComment(row, 1);
        assertEquals(Arrays.asList("138****0002", " 回复 ", "138****0001", ": thanks"), texts(row.itemView));
    }
}
