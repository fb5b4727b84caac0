/*
 * Drives the message inbox against the server the tests run. A fan member likes, comments on and
 * follows a post of the logged-in member. Each of the four tabs is then selected in turn and its
 * first row is read. The follow-back button of the followers row is switched on and off, with the
 * server checked after each change. Last, the avatar is tapped to see which member page it opens.
 * The rows are kept in arrays because the later toggles and the tap act on rows the tab loop
 * built.
 */
package com.evtebex.android.activity.set.message;

import static com.evtebex.android.activity.AccountLoginTest.dialog;
import static com.evtebex.android.activity.AccountLoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.MainpageActivity;
import com.evtebex.android.http.SyncHttpPoster;

import org.junit.Test;

/** The message inbox (MessageActivity) and its four tabs. */
public class AccountMessagesTest extends AppTestCase {

    /**
     * Posts the params to the given path and parses the message of the reply as a JSON object; the
     * setup calls read only the id in its data.
     */
    private static JSONObject call(String path, String params) {
        return JSON.parseObject(SyncHttpPoster.postSync("https://api.example:8766" + path, params).message);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabsShowLikesCommentsFollowersAndNoticesAndFollowBackToggles() throws Exception {
        // The logged-in member owns the inbox shown below; the post id comes from the data of the
        // publish reply and is what the like and the comment target.
        int me = loggedInMember("13800000001", "secret1");
        int post = call("/v1/dynamic", "title=cut&token=" + prefs().getString("token")).getJSONObject("data").getIntValue("id");
        String fanToken = tokenOf("13800000002");
        int fan = server.memberId("13800000002");
        // This request, with handle_type=1 and is_cancel=1, is what the first tab later lists as
        // 赞了我 from the fan.
        call("/v1/dynamic/handle", "dynamic_id=" + post + "&handle_type=1&is_cancel=1&token=" + fanToken);
        call("/v1/comment", "comment_type=1&dynamic_id=" + post + "&contents=nice&token=" + fanToken);
        call("/v1/user/followUser", "follow_member_id=" + me + "&type=1&token=" + fanToken);

        MessageActivity messages = open(MessageActivity.class);
        ViewPager pager = messages.findViewById(R.id.viewpager);
        TabLayout tabs = messages.findViewById(R.id.tab_layout);
        ListView[] lists = new ListView[4];
        View[] rows = new View[4];
        // A tab's fragment has no view until the tab is selected and the main looper idled; its
        // list then fills from a request, so the loop waits for a first item before building row 0
        // from the adapter.
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            lists[i] = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.zan_list_view);
            ListView list = lists[i];
            waitFor(() -> list.getAdapter().getCount() > 0);
            rows[i] = list.getAdapter().getView(0, null, list);
        }
        // The sender shows as the phone number with its middle four digits masked.
        assertEquals("138****0002", text(rows[0], R.id.tv_myatt_username));
        assertEquals("赞了我", text(rows[0], R.id.message));
        assertEquals("评论了我：nice", text(rows[1], R.id.message));
        assertEquals("关注了我", text(rows[2], R.id.message));
        assertEquals("欢迎加入，完善资料后可以发布动态、关注和评论。", text(rows[3], R.id.message));

        View follow = rows[2].findViewById(R.id.btn_myatt_relation);
        // The followers row starts at 关注 because the logged-in member does not follow the fan back
        // yet.
        assertEquals("关注", text(rows[2], R.id.btn_myatt_relation));
        follow.performClick();
        waitFor(() -> "已关注".equals(text(rows[2], R.id.btn_myatt_relation)));
        // The label changes only after the request returns, so the server is checked after the
        // wait.
        assertEquals(true, server.follows(me, fan));
        assertEquals("已关注", text(lists[2].getAdapter().getView(0, null, lists[2]), R.id.btn_myatt_relation)); // a row bound again
        // Unfollowing asks first; only the confirm button of the dialog sends the request, so the
        // label is awaited after that click.
        follow.performClick();
        dialog("取消关注？").findViewById(R.id.dialog_btn_sure).performClick();
        waitFor(() -> "关注".equals(text(rows[2], R.id.btn_myatt_relation)));
        assertFalse(server.follows(me, fan));

        // The avatar opens the member page with the fan's id in the member_id extra; the 0 passed
        // to getIntExtra is what an absent extra would read as.
        rows[2].findViewById(R.id.img_myatt_head).performClick();
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(MainpageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(fan, page.getIntExtra("member_id", 0));
    }
}
