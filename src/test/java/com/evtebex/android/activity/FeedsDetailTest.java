/*
 * Drives DetailActivity through Robolectric against the test server from FeedsTestCase, and checks
 * what it shows and what it stores. Most tests seed users, posts and comments through the server
 * API. They then open the screen with a post id and assert on views, toasts and the server's
 * stored comments and follows. One test feeds the screen ready-made post JSON through the
 * DETAILDATA extra, and one opens a course through the id extra. The last test drives both comment
 * adapters directly to check row recycling.
 */
package com.evtebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.FeedsTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.comment.CommentItem;
import com.evtebex.android.adapter.CommentAdapter;
import com.evtebex.android.model.NearbyInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

@Config(qualifiers = "h4000dp")
public class FeedsDetailTest extends FeedsTestCase {
    /** DetailActivity as a feed row opens it, once the post has loaded. */
    private ActivityController<DetailActivity> openDetail(int post) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("dynamic_id", post);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, open).setup();
        // setup() returns before the post arrives, so this polls until the title view has text;
        // the page is only filled in then.
        waitFor(() -> text(controller.get().getWindow().getDecorView(), R.id.tv_detail_title).length() > 0);
        return controller;
    }

    /**
     * Typing into comment_content and tapping comment_send is the only path the tests use to post.
     * Whether it becomes a reply depends on which comment row was tapped before.
     */
    private void send(DetailActivity detail, String comment) {
        ((EditText) detail.findViewById(R.id.comment_content)).setText(comment);
        detail.findViewById(R.id.comment_send).performClick();
    }

    @Test
    public void showsThePostAndStoresACommentAndAReplyToATappedComment() throws Exception {
        // The author gets an avatar before publishing, so the head image can be checked against
        // a.png. The viewer is a different member, logged in last, so the follow button and the
        // masked author name are seen from outside.
        String author = tokenOf("13800000001");
        data(API + "user/updateAvatar", "avatar=" + FILES + "a.png&token=" + author);
        int post = publish(author, "first", "hello", FILES + "p1.png," + FILES + "p2.png", 0);
        loggedInMember("13800000009", "secret9");

        DetailActivity detail = openDetail(post).get();
        View screen = detail.getWindow().getDecorView();
        // The username is the author's phone with its middle digits masked. The time must equal
        // the server's create_time verbatim. The like, collect and comment counts all start at "0"
        // on a fresh post.
        assertEquals(Arrays.asList("138****0001", "hello", server.posts().getJSONObject(0).getString("create_time"), "0", "0", "0"),
                Arrays.asList(text(screen, R.id.tv_detail_username), text(screen, R.id.tv_detail_content), text(screen, R.id.tv_detail_time),
                        text(screen, R.id.tv_detail_zan_count), text(screen, R.id.tv_detail_collect_count), text(screen, R.id.tv_detail_commentcount)));
        // The head and banner images are compared by the model handed to Glide, not by pixels. The
        // two comma-separated picture URLs give a banner with two pages, the first page being
        // p1.png.
        assertEquals(FILES + "a.png", glideModel(detail.findViewById(R.id.img_detail_head)));
        ViewPager banner = detail.findViewById(R.id.ic_view_pager);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(FILES + "p1.png", glideModel(banner.getChildAt(0)));

        // An empty comment must be refused with a toast and no request; only the second send
        // reaches the server.
        send(detail, "");
        assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
        send(detail, "nice");
        ListView comments = detail.findViewById(R.id.lv_detail_comment);
        // The list row and the comment count arrive asynchronously, so both are waited for before
        // the success toast is checked.
        waitFor(() -> comments.getChildCount() == 1 && "1".equals(text(screen, R.id.tv_detail_commentcount)));
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("nice", text(comments.getChildAt(0), R.id.tvcomm_content));

        // Tapping the row marks that comment as the one to answer, so the next send stores a reply
        // instead of a new comment.
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        send(detail, "thanks");
        // The reply appears under its parent in the same row, inside Linear_secondComment, rather
        // than as a second row.
        waitFor(() -> comments.getChildAt(0).findViewById(R.id.Linear_secondComment).getVisibility() == View.VISIBLE);
        assertEquals("thanks", text(comments.getChildAt(0), R.id.tvcomm_content_));
        JSONObject reply = server.comments().getJSONObject(1);
        // The reply is stored as the second comment. Its target is still the post, and pre_id 1
        // points at the tapped comment, which was stored first.
        assertEquals(Arrays.asList(post, 1, "thanks"), Arrays.asList(reply.getIntValue("target"), reply.getIntValue("pre_id"), reply.getString("content")));
    }

    @Test
    public void writeCommentAfterAReplyStoresANewCommentOnThePostAndFollowFollowsTheAuthor() throws Exception {
        String author = tokenOf("13800000001");
        int post = publish(author, "first", "hello", "", 0);
        // The seeded comment c1 from the author is index 0 on the server. The viewer's reply
        // "thanks" becomes index 1, so "again" must be index 2.
        data(API + "comment", "comment_type=1&contents=c1&dynamic_id=" + post + "&pre_id=0&token=" + author);
        int me = loggedInMember("13800000009", "secret9");
        DetailActivity detail = openDetail(post).get();
        ListView comments = detail.findViewById(R.id.lv_detail_comment);
        waitFor(() -> comments.getChildCount() == 1);
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        send(detail, "thanks");
        // After a reply is sent the comment box rl_comment is hidden. Tapping et_detail_comment
        // must show it again and clear the reply target.
        waitFor(() -> detail.findViewById(R.id.rl_comment).getVisibility() == View.GONE);
        detail.findViewById(R.id.et_detail_comment).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_comment).getVisibility());
        send(detail, "again");
        waitFor(() -> comments.getChildCount() == 2);
        JSONObject comment = server.comments().getJSONObject(2);
        // pre_id 0 proves "again" went to the post, not to the comment answered just before; the
        // list then holds two top-level rows.
        assertEquals(Arrays.asList(post, 0, "again"), Arrays.asList(comment.getIntValue("target"), comment.getIntValue("pre_id"), comment.getString("content")));

        detail.findViewById(R.id.btn_att).performClick();
        // The follow button's label changes once the server accepts the follow. The server must
        // then record the viewer following the post's member_id.
        waitFor(() -> "已关注".equals(text(detail.getWindow().getDecorView(), R.id.btn_att)));
        assertTrue(server.follows(me, server.posts().getJSONObject(0).getIntValue("member_id")));
    }

    @Test
    public void seeMoreListsEveryCommentWithItsFirstReplyAndBackLeavesACommentOnThePost() throws Exception {
        String author = tokenOf("13800000001");
        int post = publish(author, "first", "hello", "", 0);
        String other = tokenOf("13800000002");
        // Two top-level comments c1 and c2 come from a second member. The author then replies r1
        // to pre_id 1, which is c1.
        data(API + "comment", "comment_type=1&contents=c1&dynamic_id=" + post + "&pre_id=0&token=" + other);
        data(API + "comment", "comment_type=1&contents=c2&dynamic_id=" + post + "&pre_id=0&token=" + other);
        data(API + "comment", "comment_type=1&contents=r1&dynamic_id=" + post + "&pre_id=1&token=" + author);
        loggedInMember("13800000009", "secret9");

        ActivityController<DetailActivity> controller = openDetail(post);
        DetailActivity detail = controller.get();
        detail.findViewById(R.id.tv_seemore_comment).performClick();
        Intent more = shadowOf(detail).getNextStartedActivity();
        // The detail screen is paused and stopped as it would be while MoreCommentActivity covers
        // it. It is restarted after that screen finishes, to check that a comment still reaches
        // the post afterwards.
        controller.pause().stop();
        MoreCommentActivity all = Robolectric.buildActivity(MoreCommentActivity.class, more).setup().get();
        ListView rows = all.findViewById(R.id.listview_comment);
        // Only the two top-level comments are rows; r1 rides inside c1's row. The newest, c2,
        // comes first and has no reply block.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("c2", text(rows.getChildAt(0), R.id.tvcomm_content));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.Linear_secondComment).getVisibility());
        assertEquals("c1", text(rows.getChildAt(1), R.id.tvcomm_content));
        assertEquals("r1", text(rows.getChildAt(1), R.id.tvcomm_content_));
        // The reply's sender is shown by masked phone, just like the post author's name.
        assertEquals("138****0001", text(rows.getChildAt(1), R.id.tv_item_comm_username_));

        all.finish();
        controller.restart().start().resume();
        send(detail, "after");
        // c1, c2, r1 and "after" make four stored comments, so index 3 is the new one, and its
        // target must still be the post.
        waitFor(() -> server.comments().size() == 4);
        assertEquals(post, server.comments().getJSONObject(3).getIntValue("target"));
    }

    /** DetailActivity shown from post data handed to it as DETAILDATA. */
    private static DetailActivity showData(String data) {
        return Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("DETAILDATA", data)).setup().get();
    }

    @Test
    public void postDataWithoutCommentsShowsNoneAndACommentWithoutRecipientOrRepliesShowsAndCanBeAnswered() {
        // The post fields are kept without braces so the same fields can be wrapped with and
        // without a chat_records array.
        String post = "\"member_id\":1,\"title\":\"first\",\"content\":\"hello\",\"author\":{\"nickname\":\"ann\"}";
        // With no chat_records key the comment count must read "0" rather than fail.
        assertEquals("0", text(showData("{\"data\":{" + post + "}}").getWindow().getDecorView(), R.id.tv_detail_commentcount));

        // The single record has no to_member and an empty reply array, so the row must show sender
        // and text with the reply block hidden.
        DetailActivity detail = showData("{\"data\":{" + post + ",\"chat_records\":[{\"id\":3,\"dynamic_id\":7,\"content\":\"hi\","
                + "\"created\":\"today\",\"from_member\":{\"nickname\":\"bob\"},\"reply\":[]}]}}");
        View row = ((ListView) detail.findViewById(R.id.lv_detail_comment)).getChildAt(0);
        assertEquals(Arrays.asList("bob", "hi"), Arrays.asList(text(row, R.id.tv_item_comm_username), text(row, R.id.tvcomm_content)));
        assertEquals(View.GONE, row.findViewById(R.id.Linear_secondComment).getVisibility());
        // hide_down is tapped first, so the comment box seen afterwards has to come from the row
        // tap.
        detail.findViewById(R.id.hide_down).performClick();
        ((ListView) detail.findViewById(R.id.lv_detail_comment)).performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_comment).getVisibility());
    }

    @Test
    public void aCourseIdShowsTheCourseWithItsVideo() throws Exception {
        // The id extra is a string and selects a course rather than a post; the screen then fills
        // the title and hands the course video URL to the player.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", "41");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_detail_title).length() > 0);
        assertEquals("女士波波头", text(detail.getWindow().getDecorView(), R.id.tv_detail_title));
        assertEquals(FILES + "course-41.mp4", ((JCVideoPlayerStandard) detail.findViewById(R.id.class_video)).url);
    }

    @Test
    public void commentRowsShowTheLikeCountHideAnEmptyReplyListAndKeepNoSenderOfTheRowBefore() {
        Context app = RuntimeEnvironment.getApplication();
        ListView parent = new ListView(app);
        CommentItem liked = new CommentItem();
        liked.setFromMember(JSON.parseObject("{\"nickname\":\"ann\"}"));
        liked.setZanCount(3);
        liked.setReplies(new JSONArray());
        // Fully qualified because the imported CommentAdapter is the other adapter, the one in the
        // adapter package, used with NearbyInfo below.
        com.evtebex.android.activity.comment.CommentAdapter all = new com.evtebex.android.activity.comment.CommentAdapter(app);
        all.setComments(Collections.singletonList(liked));
        View row = all.getView(0, null, parent);
        // zanCount 3 appears as the text "3". An empty replies array hides Linear_secondComment
        // just as a missing one would.
        assertEquals(Arrays.asList("ann", "3"), Arrays.asList(text(row, R.id.tv_item_comm_username), text(row, R.id.tvcomm_zan_count)));
        assertEquals(View.GONE, row.findViewById(R.id.Linear_secondComment).getVisibility());
        all.setComments(Collections.singletonList(new CommentItem()));
        assertEquals("未命名", text(all.getView(0, row, parent), R.id.tv_item_comm_username));

        NearbyInfo named = new NearbyInfo();
        named.setFromMember(JSON.parseObject("{\"nickname\":\"ann\"}"));
        CommentAdapter onDetail = new CommentAdapter(app);
        onDetail.setComments(Collections.singletonList(named));
        row = onDetail.getView(0, null, parent);
        onDetail.setComments(Collections.singletonList(new NearbyInfo()));
        // The detail-screen adapter must clear the recycled nickname in the same way when the
        // NearbyInfo has no fromMember.
        assertEquals("未命名", text(onDetail.getView(0, row, parent), R.id.tv_item_comm_username));
    }
}
