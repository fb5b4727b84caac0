/*
 * Drives the profile ("mine") screens through their UI and checks them against member data set up
 * over HTTP in the base class. A test first creates members, posts, follows and store data through
 * call and publish, then opens HomeActiviy's Mine tab, MainpageActivity or MinePageActivity, waits
 * for the asynchronous loads and asserts on the text, list adapters and started intents. The last
 * test checks the picture adapters directly: a recycled row must show the picture it was last
 * bound to, not a late earlier load.
 */
package com.evtebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evtebex.android.R;
import com.evtebex.android.activity.minepage.MineAttActivity;
import com.evtebex.android.activity.minepage.MyCollectActivity;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;
import com.evtebex.android.activity.set.SettingActivity;
import com.evtebex.android.mine.adapter.MineOnePicAdapter;
import com.evtebex.android.mine.adapter.MinePicAdapter;
import com.evtebex.android.mine.adapter.MineVideoAdapter;
import com.evtebex.android.newactivity.HomeActiviy;
import com.evtebex.android.session.profile.Category;
import com.evtebex.android.session.profile.Region;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ProfilePageTest extends ProfileTestCase {

    /** Opens HomeActiviy's Mine tab (logged in) and returns the profile page's view. */
    private View mineTab(HomeActiviy home) {
        // The Mine tab is the fifth radio button. Idling the main looper runs the pending fragment
        // transaction so MinePageFragment and its view exist before the search; if none is found
        // the test fails with an AssertionError rather than a null view.
        RadioGroup tabs = home.findViewById(R.id.tab_main_radio_group);
        tabs.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MinePageFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no profile page");
    }

    /**
     * The lookup is scoped to the given view, so the same id reads the Mine tab, a decor view or a
     * single adapter row, depending on what is passed.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void ownPageInTheMineTabShowsTheMemberAndPostsAndOpensItsScreens() throws Exception {
        String fan = tokenOf("13800000002");
        int me = loggedInMember("13800000001", "secret1");
        // Read after loggedInMember, so this token belongs to the logged-in member; the fan's
        // token was made before the login.
        String token = prefs().getString("token");
        // Publishing order matters: the grid lists newest first, so the video post lands in row 0
        // and this picture post in row 1.
        int post = publish(token, "剪发作品", "https://api.example:8766/files/a.png", "");
        publish(token, "视频作品", "", "https://api.example:8766/files/v.mp4");
        call("user/followUser", "follow_member_id=" + me + "&token=" + fan);
        call("dynamic/handle", "dynamic_id=" + post + "&handle_type=3&action=1&token=" + token);

        ActivityController<HomeActiviy> homeScreen = Robolectric.buildActivity(HomeActiviy.class).setup();
        HomeActiviy home = homeScreen.get();
        final View page = mineTab(home);
        final GridView grid = page.findViewById(R.id.mine_skypullgridview).findViewById(R.id.gridview);
        // Loading is asynchronous, so the test polls until the username shows the phone number
        // with its middle four digits starred and both posts are in the grid.
        waitFor(() -> "138****0001".equals(text(page, R.id.tv_username)) && items(grid).getCount() == 2);
        // No city was set for this member, so the position line shows its prompt text.
        assertEquals("完善你的位置", text(page, R.id.tv_mine_position));
        // The four counters are read in this order: follows, fans, collections, posts. The
        // expected values are no follows, one fan from the follow call, one collection after the
        // handle call on the first post, and two posts.
        assertEquals("0 1 1 2", text(page, R.id.tv_my_attentions) + " " + text(page, R.id.tv_my_fans) + " "
                + text(page, R.id.tv_my_collection) + " " + text(page, R.id.tv_dynamic_count));
        assertEquals("视频作品", text(row(grid, 0), R.id.tv_mydyna_title));
        assertEquals("剪发作品", text(row(grid, 1), R.id.tv_mydyna_title));

        // The video and photo tabs swap the grid's adapter type and filter the posts, so each tab
        // shows one of the two.
        page.findViewById(R.id.rela_video).performClick();
        waitFor(() -> items(grid) instanceof MineVideoAdapter && items(grid).getCount() == 1);
        page.findViewById(R.id.rela_photo).performClick();
        waitFor(() -> items(grid) instanceof MinePicAdapter && items(grid).getCount() == 1);
        assertEquals("https://api.example:8766/files/a.png", ((Category) items(grid).getItem(0)).getPicUrl());

        // On the member's own page this button reads as edit and opens EditPersonInfoActivity,
        // with the shown name passed as the nickname extra.
        assertEquals("编辑资料", text(page, R.id.et_editfile));
        page.findViewById(R.id.et_editfile).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditPersonInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("138****0001", edit.getStringExtra("nickname"));
        // getNextStartedActivity takes each intent off the queue, so every click's intent is read
        // before the next click; otherwise the asserts would see an earlier screen.
        page.findViewById(R.id.title_leftIco).performClick();
        assertEquals(SettingActivity.class.getName(), next(home));
        page.findViewById(R.id.rela_myattention).performClick();
        // Follows and fans open the same MineAttActivity; only the type extra differs, 0 for
        // follows and 1 for fans.
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("type", -1));
        page.findViewById(R.id.rela_myfans).performClick();
        Intent fans = shadowOf(home).getNextStartedActivity();
        assertEquals(MineAttActivity.class.getName() + " 1", fans.getComponent().getClassName() + " " + fans.getIntExtra("type", -1));
        page.findViewById(R.id.rela_mycollections).performClick();
        assertEquals(MyCollectActivity.class.getName(), next(home));

        // Home is moved to the background first. MainpageActivity's my_page button then shows the
        // same logged-in profile inside main_page_fragment.
        homeScreen.pause().saveInstanceState(new Bundle()).stop();
        MainpageActivity main = Robolectric.buildActivity(MainpageActivity.class).setup().get();
        main.findViewById(R.id.my_page).performClick();
        final View mainRoot = main.findViewById(R.id.main_page_fragment);
        waitFor(() -> mainRoot.findViewById(R.id.tv_username) != null && "138****0001".equals(text(mainRoot, R.id.tv_username)));
    }

    @Test
    public void workerOwnPageShowsJobStorePriceRestDaysAndTheStorePictures() throws Exception {
        loggedInMember("13800000001", "secret1");
        String token = prefs().getString("token");
        // Three comma-separated URLs, which become the three cells of the store grid checked at
        // the end.
        String pics = "https://api.example:8766/files/s1.png,https://api.example:8766/files/s2.png,https://api.example:8766/files/s3.png";
        // The address line joins city, storeaddress and storeaddressmore: 杭州 + 西湖区 + 1号 reads
        // 杭州西湖区1号. The rest codes 1 and 6 read 周二 and 休假.
        call("user/updateUserAuthInfo", "storename=丽人店&storeaddress=西湖区&storeaddressmore=1号&price=50&rest=1,6&city=杭州&storepic="
                + pics + "&token=" + token);
        // The shown job comes from positionIndex, not from the position text: index 2 reads 美妆师.
        // The job-table test sends position=x and still gets the name from the index.
        call("user/updateWorkerPosition", "positionIndex=2&position=美妆师&token=" + token);
        // Worker mode is set both on the server and in local prefs; the worker fields in
        // linearother are checked as visible with both in place.
        call("user/setMemberState", "appmode=1&token=" + token);
        prefs().putInt("appmode", 1);

        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        final View page = mineTab(home);
        waitFor(() -> "美妆师".equals(text(page, R.id.btnminemeifashi)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearother).getVisibility());
        assertEquals("杭州西湖区1号 丽人店 剪发50元 周二,休假", text(page, R.id.address) + " " + text(page, R.id.mendiandizhi) + " "
                + text(page, R.id.jianfajiage) + " " + text(page, R.id.xiuxi));

        page.findViewById(R.id.chakanmendian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView store = page.findViewById(R.id.grid_view);
        assertEquals(View.VISIBLE, store.getVisibility());
        // The store grid is stretched to the display's width. The positive check also fails if the
        // width is left as a layout constant such as MATCH_PARENT (-1).
        assertEquals(home.getWindowManager().getDefaultDisplay().getWidth(), store.getLayoutParams().width);
        assertTrue(store.getLayoutParams().width > 0);
        assertEquals(3, store.getNumColumns());
        assertEquals(3, store.getAdapter().getCount());
    }

    /** Opens MinePageActivity as its openers do (post and course detail, nearby and feed rows put the author's id). */
    private static MinePageActivity memberPage(int memberId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MinePageActivity.class);
        // With no member_id extra the activity shows the logged-in member's own page, as the test
        // after the next one checks.
        if (memberId != 0) {
            intent.putExtra("member_id", memberId);
        }
        return Robolectric.buildActivity(MinePageActivity.class, intent).setup().get();
    }

    @Test
    public void anotherMembersPageShowsThatMemberAndTheButtonFollowsAndUnfollows() throws Exception {
        // The other member publishes before the login, so the later prefs token is the viewer's
        // and not hers.
        String other = tokenOf("13800000002");
        final int her = server.memberId("13800000002");
        publish(other, "她的作品", "https://api.example:8766/files/b.png", "");
        final int me = loggedInMember("13800000001", "secret1");

        final MinePageActivity page = memberPage(her);
        final View root = page.getWindow().getDecorView();
        final GridView grid = page.findViewById(R.id.gridview);
        waitFor(() -> "138****0002".equals(text(root, R.id.tv_username)) && items(grid).getCount() == 1);
        assertEquals("她的作品", text(row(grid, 0), R.id.tv_mydyna_title));
        // On someone else's page the edit button becomes the follow button; its text tracks the
        // follow state.
        assertEquals("关注", text(root, R.id.et_editfile));

        // Each click toggles the follow on the server. The label change is awaited before
        // server.follows is asserted, so the reply has been handled.
        root.findViewById(R.id.et_editfile).performClick();
        waitFor(() -> "已关注".equals(text(root, R.id.et_editfile)));
        assertTrue(server.follows(me, her));
        root.findViewById(R.id.et_editfile).performClick();
        waitFor(() -> "关注".equals(text(root, R.id.et_editfile)));
        assertFalse(server.follows(me, her));

        // On another member's page the left title icon closes the screen; on the own page it opens
        // SettingActivity instead.
        root.findViewById(R.id.title_leftIco).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutAnIdThePageIsTheOwnOneAndWithAnIdItListsThatMembersVideosAndPhotos() throws Exception {
        String other = tokenOf("13800000002");
        int her = server.memberId("13800000002");
        publish(other, "她的视频", "", "https://api.example:8766/files/b.mp4");
        publish(other, "她的照片", "https://api.example:8766/files/b.png", "");
        loggedInMember("13800000001", "secret1");
        publish(prefs().getString("token"), "我的照片", "https://api.example:8766/files/a.png", "");

        // memberPage(0) omits the extra, so only the viewer's single post is listed, not hers.
        final MinePageActivity own = memberPage(0);
        final View ownRoot = own.getWindow().getDecorView();
        final GridView ownGrid = own.findViewById(R.id.gridview);
        waitFor(() -> "138****0001".equals(text(ownRoot, R.id.tv_username)) && items(ownGrid).getCount() == 1);
        assertEquals("编辑资料 我的照片", text(ownRoot, R.id.et_editfile) + " " + text(row(ownGrid, 0), R.id.tv_mydyna_title));
        ownRoot.findViewById(R.id.title_leftIco).performClick();
        assertEquals(SettingActivity.class.getName(), next(own));

        final MinePageActivity page = memberPage(her);
        final View root = page.getWindow().getDecorView();
        final GridView grid = page.findViewById(R.id.gridview);
        waitFor(() -> "138****0002".equals(text(root, R.id.tv_username)) && items(grid).getCount() == 2);
        root.findViewById(R.id.rela_video).performClick();
        waitFor(() -> items(grid) instanceof MineVideoAdapter && items(grid).getCount() == 1);
        // The video adapter holds Region items and the photo adapter holds Category items; each
        // cast matches the adapter awaited just before.
        assertEquals("https://api.example:8766/files/b.mp4", ((Region) items(grid).getItem(0)).getVideoUrl());
        root.findViewById(R.id.rela_photo).performClick();
        waitFor(() -> items(grid) instanceof MinePicAdapter && items(grid).getCount() == 1);
        assertEquals("https://api.example:8766/files/b.png", ((Category) items(grid).getItem(0)).getPicUrl());
    }

    @Test
    public void theJobIndexAndRestDayCodesReadAsTheirNames() throws Exception {
        String other = tokenOf("13800000002");
        int her = server.memberId("13800000002");
        call("user/updateUserAuthInfo", "storename=丽人店&storepic=https://api.example:8766/files/s1.png&token=" + other);
        loggedInMember("13800000001", "secret1");
        prefs().putInt("appmode", 1);
        // Index to job name. Indexes 0, 6 and 7 all read 其它, so each index is tried.
        final String[] jobs = {"其它", "美发师", "美妆师", "美容师", "美甲师", "美发技师", "其它", "其它"};
        String[] days = {"周一", "周二", "周三", "周四", "周五", "离职", "休假", "进修"};
        for (int i = 0; i < 8; i++) {
            call("user/updateWorkerPosition", "positionIndex=" + i + "&position=x&token=" + other);
            // Three rest codes are sent but only the first two are shown. For i = 2 the codes are
            // "2,5,3", and the page reads 周三,离职.
            call("user/updateRestDay", "rest=" + i + "," + (7 - i) + ",3&token=" + other);
            // A fresh page is opened on each pass so it loads the values just written.
            final View root = memberPage(her).getWindow().getDecorView();
            final String job = jobs[i];
            waitFor(() -> job.equals(text(root, R.id.btnminemeifashi)));
            assertEquals(days[i] + "," + days[7 - i], text(root, R.id.xiuxi));
            // The click opens the store grid of her one picture; the width check runs for every
            // index.
            root.findViewById(R.id.chakanmendian).performClick(); // the store's picture is as wide as the screen
            assertTrue(root.findViewById(R.id.grid_view).getLayoutParams().width > 0);
        }
    }

    /** A picture row of the adapter, put on the screen; returns its image. */
    private static ImageView shown(Activity screen, View row) {
        // A fixed 300-pixel width gives the row a size once it is laid out, so Glide has a target
        // size to load into.
        screen.addContentView(row, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
        return row.findViewById(R.id.mint_pic_item_img);
    }

    /** The picture Glide put in the image (under its cross-fade), or null. */
    private static Bitmap picture(ImageView image) {
        Drawable d = image.getDrawable();
        // Under Glide's cross-fade the loaded picture is layer 1 of the TransitionDrawable; layer
        // 0 is what was shown before.
        d = d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
        // Null for any other drawable, such as a placeholder, so waitFor keeps polling until a
        // real bitmap is in place.
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void aPictureRowReusedForAnotherPictureDropsItsEarlierLoad() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Two items whose pictures come from content URIs served by the shadow content resolver,
        // so no network is involved.
        Category a = new Category(), b = new Category();
        a.setPicUrl("content://pictures/a.png");
        b.setPicUrl("content://pictures/b.png");
        for (Category c : new Category[]{a, b}) {
            // Each item gets its own 8×8 PNG, and the supplier returns a new stream on every call,
            // so the same URI can be loaded more than once.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            shadowOf(screen.getContentResolver()).registerInputStreamSupplier(Uri.parse(c.getPicUrl()),
                    () -> new ByteArrayInputStream(png.toByteArray()));
        }
        // Both picture adapters are put through the same reuse check.
        MinePicAdapter pics = new MinePicAdapter(screen);
        pics.setItems(Arrays.asList(a, b));
        MineOnePicAdapter onePic = new MineOnePicAdapter(screen);
        onePic.setItems(Arrays.asList(a, b));
        for (BaseAdapter adapter : new BaseAdapter[]{pics, onePic}) {
            final ImageView b1 = shown(screen, adapter.getView(1, null, null));
            waitFor(() -> picture(b1) != null); // b's picture is now in Glide's memory
            // This row starts loading a's picture and is recycled below before that load ends.
            View row = adapter.getView(0, null, null);
            // A second row for a gives the test something to wait on; once it holds a's picture,
            // a's load has finished.
            final ImageView a1 = shown(screen, adapter.getView(0, null, null));
            adapter.getView(1, row, null); // the row is reused for b before a's picture came
            ImageView reused = shown(screen, row);
            // Waiting for a's load means a late result would already have reached the reused row
            // if the earlier load had not been dropped.
            waitFor(() -> picture(a1) != null);
            // The same bitmap object as b1 shows the reused row took b's picture from memory and
            // kept it.
            assertSame(picture(b1), picture(reused));
        }
    }
}
