package com.evtebex.android.activity.minepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.MainpageActivity;
import com.evtebex.android.activity.MinePageFragment;
import com.evtebex.android.activity.ProfileTestCase;
import com.evtebex.android.newactivity.HomeActiviy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileListsTest extends ProfileTestCase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void followsFromTheMineTabUnfollowAfterAskingAndAnAvatarOpensThatMembersPage() throws Exception {
        // The other two members get tokens before login; her id is read from the server once her
        // account exists.
        tokenOf("13800000002");
        final int her = server.memberId("13800000002");
        String fan = tokenOf("13800000003");
        final int me = loggedInMember("13800000001", "secret1");
        call("user/followUser", "follow_member_id=" + her + "&type=1&token=" + prefs().getString("token"));
        call("user/followUser", "follow_member_id=" + me + "&type=1&token=" + fan);

        ActivityController<HomeActiviy> home = Robolectric.buildActivity(HomeActiviy.class).setup();
        RadioGroup tabs = home.get().findViewById(R.id.tab_main_radio_group);
        // Child 4 of the tab group selects the Mine tab; idling the main looper runs the pending
        // fragment work so MinePageFragment has a view.
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // The loop keeps the last MinePageFragment found; if none exists, page stays null and the
        // next lookups fail.
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            page = f instanceof MinePageFragment ? f.getView() : page;
        }
        final View mine = page;
        // The follow count reaching "1" shows the Mine page's data has loaded before its entries
        // are tapped.
        waitFor(() -> "1".equals(text(mine, R.id.tv_my_attentions)));
        mine.findViewById(R.id.rela_myattention).performClick();
        Intent follows = shadowOf(home.get()).getNextStartedActivity();
        mine.findViewById(R.id.rela_myfans).performClick();
        Intent fans = shadowOf(home.get()).getNextStartedActivity();
        // The home screen is moved to the background before the list screens are built, as it
        // would be when they are launched from it.
        home.pause().saveInstanceState(new Bundle()).stop();

        MineAttActivity att = Robolectric.buildActivity(MineAttActivity.class, follows).setup().get();
        assertEquals("我的关注", text(att.getWindow().getDecorView(), R.id.title_text));
        final AdapterView<?> list = att.findViewById(R.id.myatt_listview);
        waitFor(AppTestCase::requestsDone); // the first tab's list, so that it can't land after the second's
        // Switches to the second tab, whose list is loaded afresh; waiting for a count of 1 means
        // that load has finished.
        att.findViewById(R.id.btn_user).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        final View row = row(list, 0);
        // The followed member's row shows the followed label on its relation button.
        assertEquals("138****0002 已关注", text(row, R.id.tv_myatt_username) + " " + text(row, R.id.btn_myatt_relation));
        row.findViewById(R.id.btn_myatt_relation).performClick();
        // Unfollowing asks first, and the server still records the follow until the confirm button
        // is pressed.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("取消关注？", text(ask.getWindow().getDecorView(), R.id.dialog_content));
        assertTrue(server.follows(me, her));
        ask.getWindow().getDecorView().findViewById(R.id.dialog_btn_sure).performClick();
        waitFor(() -> "关注".equals(text(row, R.id.btn_myatt_relation)));
        assertFalse(server.follows(me, her));
        // row() builds the view again from the adapter, so this checks the item's data changed,
        // not only the tapped view's text.
        assertEquals("关注", text(row(list, 0), R.id.btn_myatt_relation)); // the row scrolled off and back

        // The avatar still opens her member page after the unfollow; MainpageActivity then loads
        // her name itself.
        row.findViewById(R.id.img_myatt_head).performClick();
        Intent herPage = shadowOf(att).getNextStartedActivity();
        final MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class, herPage).setup().get();
        waitFor(() -> "138****0002".equals(text(main.getWindow().getDecorView(), R.id.tv_username)));

        MineAttActivity fansList = Robolectric.buildActivity(MineAttActivity.class, fans).setup().get();
        assertEquals("我的粉丝", text(fansList.getWindow().getDecorView(), R.id.title_text));
        final AdapterView<?> fanRows = fansList.findViewById(R.id.myatt_listview);
        waitFor(AppTestCase::requestsDone);
        fansList.findViewById(R.id.btn_user).performClick();
        waitFor(() -> fanRows.getAdapter().getCount() == 1);
        final View fanRow = row(fanRows, 0);
        assertEquals("138****0003 关注", text(fanRow, R.id.tv_myatt_username) + " " + text(fanRow, R.id.btn_myatt_relation));
        // Following back needs no dialog; the label changes once the server records the follow.
        fanRow.findViewById(R.id.btn_myatt_relation).performClick();
        waitFor(() -> "已关注".equals(text(fanRow, R.id.btn_myatt_relation)));
        assertTrue(server.follows(me, server.memberId("13800000003")));
        assertEquals("已关注", text(row(fanRows, 0), R.id.btn_myatt_relation));
    }

    @Test
    public void collectionsListThePostsTheMemberCollectedUnderBothTabs() throws Exception {
        // She publishes three posts, one of them a worker post (is_worker=1), and one of the
        // others is never collected.
        String her = tokenOf("13800000002");
        int hers = publish(her, "她的作品", "", "");
        int workers = call("dynamic", "title=美业作品&content=c&pic_url=&video_url=&is_worker=1&token=" + her).getJSONObject("data").getIntValue("id");
        publish(her, "未收藏", "", "");
        loggedInMember("13800000001", "secret1");
        String token = prefs().getString("token");
        call("dynamic/handle", "dynamic_id=" + hers + "&handle_type=3&action=1&token=" + token);
        call("dynamic/handle", "dynamic_id=" + workers + "&handle_type=3&action=1&token=" + token);
        // A further handle call on the worker post; its row later shows 1 as its like count.
        call("dynamic/handle", "dynamic_id=" + workers + "&handle_type=1&is_cancel=1&token=" + token);

        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class)).setup().get();
        assertEquals("我的收藏", text(collect.getWindow().getDecorView(), R.id.title_text));
        final AdapterView<?> grid = collect.findViewById(R.id.my_coll_gridview);
        // The first tab lists only the worker post; the post that was never collected appears
        // under neither tab.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        View row = row(grid, 0);
        assertEquals("美业作品 138****0002 1", text(row, R.id.tv_mycoll_title) + " " + text(row, R.id.tv_mycoll_username) + " "
                + text(row, R.id.tv_mycoll_likenum));

        collect.findViewById(R.id.btn_user).performClick();
        // Both tabs hold one item, so the count alone would already pass before the switch; the
        // title check waits for the ordinary post to replace the worker post.
        waitFor(() -> grid.getAdapter().getCount() == 1 && "她的作品".equals(text(row(grid, 0), R.id.tv_mycoll_title)));
    }
}
