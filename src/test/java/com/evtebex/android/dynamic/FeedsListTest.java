package com.evtebex.android.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.evtebex.android.FeedsTestCase;
import com.evtebex.android.R;
import com.evtebex.android.newactivity.HomeActiviy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "h4000dp")
public class FeedsListTest extends FeedsTestCase {
    @Test
    public void hotListsThePostsWithTheirAuthorsAndFollowListsThePostsOfFollowedMembers() throws Exception {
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
        waitFor(() -> hot.getRefreshableView().getChildCount() == 1);
        View row = hot.getRefreshableView().getChildAt(0);
        List<String> shown = texts(row);
        assertEquals(Arrays.asList("138****0001", server.posts().getJSONObject(2).getString("create_time"), "已关注", "first", "hello",
                "138****0002", ": nice", "0", "0", "评论", "1", "打赏 ", "0", "浏览 ", "0"), shown);
        assertEquals(FILES + "a.png", glideModel(row.findViewById(R.id.img_mydyna_head)));
        ViewGroup pictures = row.findViewById(R.id.picgroup);
        assertEquals(FILES + "p1.png", glideModel(pictures.getChildAt(0)));
        assertEquals(FILES + "p2.png", glideModel(pictures.getChildAt(2)));

        PullToRefreshListView follow = feed(home, DynamicListFragment2.class);
        waitFor(() -> follow.getRefreshableView().getChildCount() == 1);
        assertTrue(texts(follow.getRefreshableView().getChildAt(0)).containsAll(Arrays.asList("138****0001", "work", "cut")));
    }

    @Test
    public void aPostPublishedAfterAnEmptyFirstPageShowsOnPullingDown() throws Exception {
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        PullToRefreshListView hot = feed(home, AttentionFragment.class);
        View emptyImage = ((View) hot.getParent()).findViewById(R.id.mrt);
        waitFor(() -> emptyImage.getVisibility() == View.VISIBLE);
        assertTrue(hot.isShown());
        publish(tokenOf("13800000001"), "first", "text", "", 0);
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
        waitFor(() -> hot.getRefreshableView().getCount() == 10 && !hot.isRefreshing());
        assertTrue(texts(hot.getRefreshableView().getChildAt(0)).contains("post13"));
    }
}
