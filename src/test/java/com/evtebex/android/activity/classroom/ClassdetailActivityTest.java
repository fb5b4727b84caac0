/*
 * Drives ClassdetailActivity through the three extras it reads: CLASSDETAILDATA with a course
 * detail reply, DETAILDATA with a post, or a plain id that it loads itself. The tests check the
 * header, the view pager, the comment count and list, and the reply bar, which opens when a
 * comment or the bottom field is tapped. They then check the empty-text toast, the comment as the
 * server records it, and the screens opened from the avatar and the see-more link. The last test
 * destroys the screen before its load can finish, then waits for requests to drain so that a late
 * reply meets a closed activity.
 */
package com.evtebex.android.activity.classroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.MoreCommentActivity;
import com.evtebex.android.http.SyncHttpPoster;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

public class ClassdetailActivityTest extends AppTestCase {

    /** The stand-in's /v1/teaching/detail reply for the course, which ClassTabAdapter hands on as CLASSDETAILDATA. */
    static String detailReply(int id) throws Exception {
        // Sends id=<id> as the request body (setDoOutput turns the request into a POST) and
        // returns the whole reply unparsed, exactly as the adapter would pass it on.
        HttpURLConnection c = (HttpURLConnection) new URL("https://lessons.example:8766/v1/teaching/detail").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("id=" + id).getBytes(StandardCharsets.UTF_8));
        // The "\A" delimiter matches only at the start of input, so next() returns everything up
        // to end of stream as one token; try-with-resources closes the stream afterwards.
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aCourseShowsItsDetailAndCommentsAndAReplyToACommentShowsAfterTheReload() throws Exception {
        // A second member posts a top-level comment (pre_id=0) on course 41 before the screen
        // opens, so the list has one comment to reply to.
        String token = tokenOf("13800000002");
        SyncHttpPoster.postSync("https://api.example:8766/v1/comment", "comment_type=2&contents=Hello&dynamic_id=41&pre_id=0&token=" + token);
        // Logging in after that comment means the reply sent later is recorded under me, not under
        // its author.
        int me = loggedInMember("13800000001", "secret1");
        ClassdetailActivity detail = Robolectric.buildActivity(ClassdetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassdetailActivity.class)
                        .putExtra("CLASSDETAILDATA", detailReply(41))).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("女士波波头", text(screen, R.id.tv_detail_title));
        assertEquals("2018-03-03 10:00:00", text(screen, R.id.tv_detail_time));
        assertEquals("林老师", text(screen, R.id.tv_detail_username));
        // The course reply yields exactly one pager page.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.ic_view_pager)).getAdapter().getCount());
        assertEquals("1", text(screen, R.id.tv_detail_commentcount));
        ListView comments = detail.findViewById(R.id.lv_detail_comment);
        assertEquals("Hello", text(comments.getAdapter().getView(0, null, comments), R.id.tvcomm_content));

        // Tapping a comment makes it the reply target and shows the input bar.
        comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_comment).getVisibility());
        detail.findViewById(R.id.comment_send).performClick();
        // Sending with an empty field only shows this toast; the count check further down confirms
        // no comment reached the server.
        assertEquals("评论不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.comment_content)).setText("Thanks");
        detail.findViewById(R.id.comment_send).performClick();
        // The reply shows in the first row's tvcomm_content_ view (trailing underscore, apart from
        // the comment text) once the list reloads, so the test waits on that instead of on the
        // request.
        waitFor(() -> "Thanks".equals(text(comments.getAdapter().getView(0, null, comments), R.id.tvcomm_content_)));
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_comment).getVisibility());
        // The server now holds the original comment and the reply, in that order.
        assertEquals(2, server.comments().size());
        JSONObject reply = server.comments().getJSONObject(1);
        assertEquals(me, reply.getIntValue("member_id"));
        // pre_id 1 ties the reply to the first comment, and target 41 keeps it on the course.
        assertEquals(1, reply.getIntValue("pre_id"));
        assertEquals(41, reply.getIntValue("target"));

        detail.findViewById(R.id.img_detail_head).performClick();
        // getNextStartedActivity removes the intent it returns, so each check reads the intent
        // started by the click just before it.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TeacherDetailActivity.class.getName(), next.getComponent().getClassName());
        // The avatar passes the course author's member id, the same 9001 the course data carries,
        // as int extra "id".
        assertEquals(9001, next.getIntExtra("id", 0));
        detail.findViewById(R.id.tv_seemore_comment).performClick();
        assertEquals(MoreCommentActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBottomFieldOpensTheBarForAFirstCommentOnTheCourse() throws Exception {
        int me = loggedInMember("13800000001", "secret1");
        ClassdetailActivity detail = Robolectric.buildActivity(ClassdetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassdetailActivity.class)
                        .putExtra("CLASSDETAILDATA", detailReply(41))).setup().get();
        // With no comment selected, the bottom field opens the bar for a top-level comment on the
        // course.
        detail.findViewById(R.id.et_detail_comment).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_comment).getVisibility());
        ((EditText) detail.findViewById(R.id.comment_content)).setText("First");
        detail.findViewById(R.id.comment_send).performClick();
        // No comment exists before this one, so the count turning into "1" marks the send and
        // reload as done.
        waitFor(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.tv_detail_commentcount)));
        JSONObject comment = server.comments().getJSONObject(0);
        // The server stores the sent text under "content", with comment_type 2, the course id as
        // target, pre_id 0 for a top-level comment, and the logged-in member as author.
        assertEquals(Arrays.asList(2, 41, 0, me, "First"), Arrays.asList(comment.getIntValue("comment_type"), comment.getIntValue("target"),
                comment.getIntValue("pre_id"), comment.getIntValue("member_id"), comment.getString("content")));
    }

    @Test
    public void aPostShowsItsCountsFollowStateAndVideoAndACommentWithoutTargetTakesAReply() throws Exception {
        // a post as DETAILDATA, in the form handleDynamicData reads
        String post = "{\"code\":200,\"data\":{\"title\":\"T\",\"content\":\"C\",\"member_id\":5,\"author\":{\"nickname\":\"N\"},"
                + "\"video_url\":[{\"video_url\":\"https://api.example:8766/files/v.mp4\"}],\"likes\":3,\"followFlag\":0,"
                + "\"chat_records\":[{\"content\":\"Hi\",\"dynamic_id\":7,\"id\":1,\"from_member\":{\"nickname\":\"A\"}}]}}";
        // Passing the post as DETAILDATA means the screen needs no detail request of its own.
        ClassdetailActivity detail = Robolectric.buildActivity(ClassdetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassdetailActivity.class).putExtra("DETAILDATA", post)).setup().get();
        View screen = detail.getWindow().getDecorView();
        ViewGroup pager = detail.findViewById(R.id.ic_view_pager);
        // The single chat record gives a comment count of "1", likes 3 fill the like count,
        // followFlag 0 shows the follow label, and the first pager child is a VideoView playing
        // the post's video_url.
        assertEquals(Arrays.asList("1", "3", "关注", "https://api.example:8766/files/v.mp4"), Arrays.asList(text(screen, R.id.tv_detail_commentcount),
                text(screen, R.id.tv_detail_zan_count), text(screen, R.id.btn_att), shadowOf((VideoView) pager.getChildAt(0)).getVideoPath()));
        ListView comments = detail.findViewById(R.id.lv_detail_comment);
        // The chat record has a dynamic_id but no target, and tapping it still opens the reply
        // bar.
        comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_comment).getVisibility());
    }

    @Test
    public void leavingBeforeTheDetailArrivesLoadsNothingIntoTheClosedScreen() throws Exception {
        // create() then destroy() never starts or resumes the screen, and the id is passed as a
        // String, which is the form this path reads.
        Robolectric.buildActivity(ClassdetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClassdetailActivity.class)
                .putExtra("id", "41")).create().destroy();
        // The test passes when every request finishes without any exception from a reply landing
        // on the destroyed screen.
        waitFor(AppTestCase::requestsDone);
    }
}
