/*
 * Drives the rows of the AttentionFragment feed inside HomeActiviy against the test server through
 * the FeedsTestCase helpers. Each test first builds server state (posts, likes, comments, a
 * follow) through direct calls, then opens the activity and waits for the expected number of rows.
 * Clicks on a row's like, collect and follow controls must update that row, the server, and a row
 * rebuilt from the adapter, without touching other rows. When logged out, every control brings up
 * the login prompt, and a like made after logging in from that prompt reaches the server.
 */
package com.evtebex.android.mine.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtebex.android.FeedsTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.DetailActivity;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.MinePageActivity;
import com.evtebex.android.dynamic.AttentionFragment;
import com.evtebex.android.newactivity.HomeActiviy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A 4000dp-tall screen lets every row of these small feeds be laid out, so counting children
 * counts all rows.
 */
@Config(qualifiers = "h4000dp")
public class FeedsRowActionsTest extends FeedsTestCase {

    /**
     * Waits for exactly rows children, so a feed with extra or missing rows makes the wait give
     * up.
     */
    private PullToRefreshListView hotFeed(HomeActiviy home, int rows) throws Exception {
        PullToRefreshListView feed = feed(home, AttentionFragment.class);
        waitFor(() -> feed.getRefreshableView().getChildCount() == rows);
        return feed;
    }

    @Test
    public void likeCollectAndFollowShowTheRowsNewStateAndTapsOpenThePostAndItsAuthor() throws Exception {
        String author = tokenOf("13800000001"), other = tokenOf("13800000004");
        // The older post is by 13800000004 and the newer one by 13800000001; rows list the newer
        // first.
        int older = publish(other, "one", "text", "", 0);
        int newer = publish(author, "two", "text", "", 0);
        // Two other members like the newer post, so it starts at 2 and reads 3 after this member's
        // like.
        for (String phone : new String[]{"13800000002", "13800000003"}) {
            data(API + "dynamic/handle", "is_cancel=1&dynamic_id=" + newer + "&handle_type=1&token=" + tokenOf(phone));
        }
        data(API + "comment", "comment_type=1&contents=c1&dynamic_id=" + older + "&pre_id=0&token=" + other);
        data(API + "comment", "comment_type=1&contents=c2&dynamic_id=" + newer + "&pre_id=0&token=" + other);
        int me = loggedInMember("13800000009", "secret9");
        // The member logged in here already follows 13800000004, so the older post's row starts as
        // 已关注 while the newer one does not.
        data(API + "user/followUser", "follow_member_id=" + server.memberId("13800000004") + "&type=1&token=" + prefs().getString("token"));

        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        PullToRefreshListView feed = hotFeed(home, 2);
        View first = feed.getRefreshableView().getChildAt(0), second = feed.getRefreshableView().getChildAt(1);
        // Each row shows only its own post's comment: c2 under the newer one, c1 under the older
        // one.
        assertTrue(texts(first).contains(": c2"));
        assertTrue(texts(second).contains(": c1"));
        assertFalse(texts(first).contains(": c1"));

        first.findViewById(R.id.img_like).performClick();
        waitFor(() -> "3".equals(text(first, R.id.tv_mydyna_likecount)));
        first.findViewById(R.id.img_collect).performClick();
        waitFor(() -> "1".equals(text(first, R.id.tv_mydyna_collcount)));
        assertEquals("已关注", text(second, R.id.img_mydyna_del)); // each row's follow acts on its own state
        first.findViewById(R.id.img_mydyna_del).performClick();
        waitFor(() -> "已关注".equals(text(first, R.id.img_mydyna_del)));
        // getView with no view to reuse builds a fresh row from the adapter's data, as a
        // scrolled-back row would be. So the new counts and follow state must be kept in the data,
        // not only in the old view.
        View again = feed.getRefreshableView().getAdapter().getView(0, null, feed.getRefreshableView()); // scrolled off and back
        assertEquals("3 1 已关注", text(again, R.id.tv_mydyna_likecount) + " " + text(again, R.id.tv_mydyna_collcount) + " "
                + text(again, R.id.img_mydyna_del));
        assertEquals("0", text(second, R.id.tv_mydyna_likecount));
        // Index 0 of the server's posts is the newer post, the one liked and collected here.
        assertEquals(3, server.posts().getJSONObject(0).getIntValue("likes"));
        assertEquals(1, server.posts().getJSONObject(0).getIntValue("star"));
        assertTrue(server.follows(me, server.memberId("13800000001")));

        second.findViewById(R.id.tv_mydyna_content).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(older, detail.getIntExtra("dynamic_id", 0));
        first.findViewById(R.id.img_mydyna_head).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(MinePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.memberId("13800000001"), page.getIntExtra("member_id", 0));
    }

    @Test
    public void aLoggedOutPersonIsAskedToLogInForEveryAction() throws Exception {
        publish(tokenOf("13800000001"), "one", "text", "", 0);
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        View row = hotFeed(home, 1).getRefreshableView().getChildAt(0);
        // Content and avatar taps are gated like the three actions. Each dialog is dismissed, so
        // dialogText reads the next one, and the like count left at 0 shows that nothing was sent.
        for (int id : new int[]{R.id.img_like, R.id.img_collect, R.id.img_mydyna_del, R.id.tv_mydyna_content, R.id.img_mydyna_head}) {
            row.findViewById(id).performClick();
            assertEquals("查看此需要先登录，是否登录？", dialogText());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(0, server.posts().getJSONObject(0).getIntValue("likes"));
    }

    @Test
    public void aLikeAfterLoggingInThroughTheDialogReachesTheServer() throws Exception {
        publish(tokenOf("13800000001"), "one", "text", "", 0);
        // Registered but not logged in, so the first like click only prompts.
        server.register("13800000009", "secret9");
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        View row = hotFeed(home, 1).getRefreshableView().getChildAt(0);
        // Clears earlier starts, such as the permission request, so the next intent is the one the
        // sure button starts.
        shadowOf(home).clearNextStartedActivities();
        row.findViewById(R.id.img_like).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        // LoginActivity is built from that intent; finishing after the login click shows the login
        // went through.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.et_phone_number)).setText("13800000009");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("secret9");
        login.findViewById(R.id.btn_Login).performClick();
        waitFor(login::isFinishing);

        // The same row, not rebuilt, sends the like now and shows 1.
        row.findViewById(R.id.img_like).performClick();
        waitFor(() -> "1".equals(text(row, R.id.tv_mydyna_likecount)));
        assertEquals(1, server.posts().getJSONObject(0).getIntValue("likes"));
    }
}
