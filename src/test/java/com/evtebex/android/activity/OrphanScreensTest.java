/*
 * Starts screens that no other screen opens, each on its own, and checks that they set up and
 * behave. The about and title pages only need to show their content. The video page's player is
 * driven through start, full screen, two Back presses and pause, with JCVideoPlayerManager's
 * floors checked at each step. The picture page's add cell opens a content chooser whose result
 * lands in the grid.
 */
package com.evtebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/** Screens that nothing in the app opens, started on their own. */
public class OrphanScreensTest extends AppTestCase {

    @Test
    public void aboutAndTitleShowTheirPages() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(found, about.getString(R.string.app_name),
                View.FIND_VIEWS_WITH_TEXT);
        // The app name must appear somewhere on the about page and be visible, not merely present.
        assertTrue(found.get(0).isShown());

        Activity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        assertTrue(title.findViewById(R.id.title_bar).isShown());
    }

    @Test
    public void videoIsSetUpBackLeavesThroughThePlayerAndLeavingReleasesIt() throws Exception {
        ActivityController<TestvideoActivity> video = Robolectric.buildActivity(TestvideoActivity.class).setup();
        JCVideoPlayerStandard player = video.get().findViewById(R.id.jiecao_Player);
        assertTrue(player.url.endsWith("/uploads/20180314/20180314121010_hjGFDjklZXCvbnm.mov"));
        assertEquals("视频", player.titleTextView.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) video.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported before start is tapped. After the tap, the player
        // must become the manager's first floor.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        player.startButton.performClick();
        assertSame(player, JCVideoPlayerManager.getFirstFloor());
        // Full screen puts a second player on the second floor while the first floor keeps the
        // original.
        player.fullscreenButton.performClick();
        assertTrue(JCVideoPlayerManager.getSecondFloor() != null);

        Thread.sleep(JCVideoPlayer.FULL_SCREEN_NORMAL_DELAY + 50); // the player ignores a Back this soon
        video.get().onBackPressed(); // the player leaves full screen, the page stays
        // The first Back only leaves full screen and the second finishes the page. Each press
        // waits past FULL_SCREEN_NORMAL_DELAY.
        assertNull(JCVideoPlayerManager.getSecondFloor());
        assertFalse(video.get().isFinishing());
        Thread.sleep(JCVideoPlayer.FULL_SCREEN_NORMAL_DELAY + 50);
        video.get().onBackPressed();
        assertTrue(video.get().isFinishing());

        assertSame(player, JCVideoPlayerManager.getFirstFloor());
        video.pause();
        // The player stays registered until the page is paused. Pausing empties the first floor
        // and returns the player to its normal state.
        assertNull(JCVideoPlayerManager.getFirstFloor());
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
    }

    @Test
    public void theAddCellOpensThePickerAndThePickedImageShowsInTheGrid() {
        AddpicvidActivity activity = Robolectric.buildActivity(AddpicvidActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridv_choosepic);
        // An empty page has only the add cell.
        assertEquals(1, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The add cell starts a chooser wrapping a GET_CONTENT request for any image; the real
        // request is its EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        String picked = "content://media/external/images/media/7";
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
        // The picked URI goes before the add cell, as item 0. Only that cell shows a delete icon,
        // and the add cell at the end never does.
        assertEquals(picked, grid.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.delimg).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.delimg).getVisibility());
    }
}
