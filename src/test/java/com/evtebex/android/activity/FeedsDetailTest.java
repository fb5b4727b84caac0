package com.evtebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.FeedsTestCase;
import com.evtebex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@Config(qualifiers = "h4000dp")
public class FeedsDetailTest extends FeedsTestCase {
    /** DetailActivity as a feed row opens it, once the post has loaded. */
    private ActivityController<DetailActivity> openDetail(int post) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("dynamic_id", post);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, open).setup();
        waitFor(() -> text(controller.get().getWindow().getDecorView(), R.id.tv_detail_title).length() > 0);
        return controller;
    }

    private void send(DetailActivity detail, String comment) {
        ((EditText) detail.findViewById(R.id.comment_content)).setText(comment);
        detail.findViewById(R.id.comment_send).performClick();
    }

    @Test
    public void showsThePostAndStoresACommentAndAReplyToATappedComment() throws Exception {
        String author = tokenOf("13800000001");
        data(API + "user/updateAvatar", "avatar=" + FILES + "a.png&token=" + author);
        int post = publish(author, "first", "hello", FILES + "p1.png," + FILES + "p2.png", 0);
        loggedInMember("13800000009", "secret9");

        DetailActivity detail = openDetail(post).get();
        View screen = detail.getWindow().getDecorView();
        assertEquals(Arrays.asList("138****0001", "hello", server.posts().getJSONObject(0).getString("create_time"), "0", "0", "0"),
                Arrays.asList(text(screen, R.id.tv_detail_username), text(screen, R.id.tv_detail_content), text(screen, R.id.tv_detail_time),
                        text(screen, R.id.tv_detail_zan_count), text(screen, R.id.tv_detail_collect_count), text(screen, R.id.tv_detail_commentcount)));
        assertEquals(FILES + "a.png", glideModel(detail.findViewById(R.id.img_detail_head)));
        ViewPager banner = detail.findViewById(R.id.ic_view_pager);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(FILES + "p1.png", glideModel(banner.getChildAt(0)));

        send(detail, "");
        assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
        send(detail, "nice");
        ListView comments = detail.findViewById(R.id.lv_detail_comment);
        waitFor(() -> comments.getChildCount() == 1 && "1".equals(text(screen, R.id.tv_detail_commentcount)));
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("nice", text(comments.getChildAt(0), R.id.tvcomm_content));

        comments.performItemClick(comments.getChildAt(0), 0, 0);
        send(detail, "thanks");
        waitFor(() -> comments.getChildAt(0).findViewById(R.id.Linear_secondComment).getVisibility() == View.VISIBLE);
        assertEquals("thanks", text(comments.getChildAt(0), R.id.tvcomm_content_));
        JSONObject reply = server.comments().getJSONObject(1);
        assertEquals(Arrays.asList(post, 1, "thanks"), Arrays.asList(reply.getIntValue("target"), reply.getIntValue("pre_id"), reply.getString("content")));
    }

    @Test
    public void writeCommentAfterAReplyStoresANewCommentOnThePostAndFollowFollowsTheAuthor() throws Exception {
        String author = tokenOf("13800000001");
        int post = publish(author, "first", "hello", "", 0);
        data(API + "comment", "comment_type=1&contents=c1&dynamic_id=" + post + "&pre_id=0&token=" + author);
        int me = loggedInMember("13800000009", "secret9");
        DetailActivity detail = openDetail(post).get();
        ListView comments = detail.findViewById(R.id.lv_detail_comment);
        waitFor(() -> comments.getChildCount() == 1);
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        send(detail, "thanks");
        waitFor(() -> detail.findViewById(R.id.rl_comment).getVisibility() == View.GONE);
        detail.findViewById(R.id.et_detail_comment).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_comment).getVisibility());
        send(detail, "again");
        waitFor(() -> comments.getChildCount() == 2);
        JSONObject comment = server.comments().getJSONObject(2);
        assertEquals(Arrays.asList(post, 0, "again"), Arrays.asList(comment.getIntValue("target"), comment.getIntValue("pre_id"), comment.getString("content")));

        detail.findViewById(R.id.btn_att).performClick();
        waitFor(() -> "已关注".equals(text(detail.getWindow().getDecorView(), R.id.btn_att)));
        assertTrue(server.follows(me, server.posts().getJSONObject(0).getIntValue("member_id")));
    }

    @Test
    public void seeMoreListsEveryCommentWithItsFirstReplyAndBackLeavesACommentOnThePost() throws Exception {
        String author = tokenOf("13800000001");
        int post = publish(author, "first", "hello", "", 0);
        String other = tokenOf("13800000002");
        data(API + "comment", "comment_type=1&contents=c1&dynamic_id=" + post + "&pre_id=0&token=" + other);
        data(API + "comment", "comment_type=1&contents=c2&dynamic_id=" + post + "&pre_id=0&token=" + other);
        data(API + "comment", "comment_type=1&contents=r1&dynamic_id=" + post + "&pre_id=1&token=" + author);
        loggedInMember("13800000009", "secret9");

        ActivityController<DetailActivity> controller = openDetail(post);
        DetailActivity detail = controller.get();
        detail.findViewById(R.id.tv_seemore_comment).performClick();
        Intent more = shadowOf(detail).getNextStartedActivity();
        controller.pause().stop();
        MoreCommentActivity all = Robolectric.buildActivity(MoreCommentActivity.class, more).setup().get();
        ListView rows = all.findViewById(R.id.listview_comment);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("c2", text(rows.getChildAt(0), R.id.tvcomm_content));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.Linear_secondComment).getVisibility());
        assertEquals("c1", text(rows.getChildAt(1), R.id.tvcomm_content));
        assertEquals("r1", text(rows.getChildAt(1), R.id.tvcomm_content_));
        assertEquals("138****0001", text(rows.getChildAt(1), R.id.tv_item_comm_username_));

        all.finish();
        controller.restart().start().resume();
        send(detail, "after");
        waitFor(() -> server.comments().size() == 4);
        assertEquals(post, server.comments().getJSONObject(3).getIntValue("target"));
    }
}
