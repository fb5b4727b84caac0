/*
 * Starts views and pages that no screen opens in bare activities and drives them by hand. drag and
 * release build a touch gesture on an XListView, keeping the down and moves apart from the up so
 * that a test can read the hint mid-pull. The list test walks through refresh and load-more,
 * checking that each listener fires once per run until it is stopped. The gallery test reuses one
 * cell across slots and checks that its image follows the slot it is given.
 */
package com.evtebex.android.Common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.popwindow.PopActivity;
import com.evtebex.android.adapter.GalleryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Pages and views that no screen of the app uses, started in an activity of their own. */
public class OrphanViewsTest extends AppTestCase {

    /** The smallest screen built on NewMobileActivity, which is abstract. */
    public static class TitledScreen extends NewMobileActivity {
    }

    @Test
    public void popAndTitleBarPagesShowAndTheBackArrowLeaves() {
        PopActivity pop = Robolectric.buildActivity(PopActivity.class).setup().get();
        // The popup page's root view, the first child of the content frame, must be on screen.
        assertTrue(((ViewGroup) pop.findViewById(android.R.id.content)).getChildAt(0).isShown());

        TitledScreen screen = Robolectric.buildActivity(TitledScreen.class).setup().get();
        assertTrue(screen.findViewById(R.id.titleBar).isShown());
        screen.getTitleBarLeft().performClick();
        assertTrue(screen.isFinishing());
        // Leaving through the back arrow finishes the screen and sets activty_left_in as its enter
        // animation.
        assertEquals(R.anim.activty_left_in, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
    }

    private static void drag(XListView list, float fromY, float... toY) {
        // Each move is stamped 10 ms after the one before. No ACTION_UP is sent, so the caller can
        // check the hint while the finger is still down.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (float y : toY) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
    }

    private static void release(XListView list) {
        long t = SystemClock.uptimeMillis();
        // The up event ends the gesture; idling then runs any work the list posted on release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(XListView list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void pulledPastItsTopItRefreshesAndPastItsEndItLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final XListView list = new XListView(activity);
        final List<String> calls = new ArrayList<>();
        list.setXListViewListener(new XListView.XListViewListener() {
            public void onRefresh() {
                calls.add("refresh");
            }

            public void onLoadMore() {
                calls.add("more");
            }
        });
        List<String> rows = new ArrayList<>();
        // Forty rows make the list taller than the screen, so it can be scrolled to its last row
        // for the pull up.
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        list.setPullLoadEnable(true);
        activity.setContentView(list);
        // Idling lays the list out before any touch reaches it.
        shadowOf(Looper.getMainLooper()).idle();

        // A 600 px pull down, from y 100 to 700, must be far enough for the header to read ready.
        drag(list, 100, 400, 700);
        assertEquals(activity.getString(R.string.xlistview_header_hint_ready), text(list, R.id.xlistview_header_hint_textview));
        release(list);
        assertEquals("[refresh]", calls.toString());
        assertEquals(activity.getString(R.string.xlistview_header_hint_loading), text(list, R.id.xlistview_header_hint_textview));
        drag(list, 100, 400); // pulled again while it refreshes: no second refresh
        release(list);
        assertEquals("[refresh]", calls.toString());
        list.stopRefresh(); // the refresh has ended: the next pull refreshes again
        drag(list, 100, 400, 700);
        release(list);
        assertEquals("[refresh, refresh]", calls.toString());
        list.stopRefresh();

        // The list is moved to its last row, so the upward drag of 300 px, from 700 to 400, pulls
        // the footer.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 700, 550, 400);
        assertEquals(activity.getString(R.string.xlistview_footer_hint_ready), text(list, R.id.xlistview_footer_hint_textview));
        release(list);
        assertEquals("[refresh, refresh, more]", calls.toString());
        assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label1), text(list, R.id.xlistview_footer_hint_textview));
        View footer = list.findViewById(R.id.xlistview_footer_hint_textview);
        // Walks up from the hint text to the enclosing XListViewFooter, the view whose tap is
        // tested.
        while (!(footer instanceof XListViewFooter)) {
            footer = (View) footer.getParent();
        }
        footer.performClick(); // tapped while the load runs: no second load
        assertEquals("[refresh, refresh, more]", calls.toString());

        new XGridView(activity).setRefreshTime("刚刚"); // the grid has no header time to show
    }

    @Test
    public void aGalleryCellReusedForAnotherSlotShowsWhatThatSlotHolds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String photo = "content://media/external/images/media/7";
        List<String> paths = new ArrayList<>();
        // Nine identical photo paths fill every photo slot.
        for (int i = 0; i < 9; i++) {
            paths.add(photo);
        }
        GalleryAdapter adapter = new GalleryAdapter(activity, paths);
        GridView grid = new GridView(activity);
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        View cell = adapter.getView(adapter.getCount() - 1, null, grid); // the add slot, hidden at nine photos
        screen.addView(cell);
        final ImageView image = cell.findViewById(R.id.img);
        assertEquals(View.GONE, image.getVisibility());

        paths.remove(8);
        // With eight photos, the same cell is given to slot 0, and its image must be visible
        // again.
        adapter.getView(0, cell, grid); // the cell is reused for a photo
        assertEquals(View.VISIBLE, image.getVisibility());
        image.setImageDrawable(new ColorDrawable(Color.RED)); // the photo as its load shows it
        adapter.getView(adapter.getCount() - 1, cell, grid); // and then for the add slot
        // Reused for the add slot, the cell must drop the photo drawn into it before.
        assertNull(image.getDrawable());
    }
}
