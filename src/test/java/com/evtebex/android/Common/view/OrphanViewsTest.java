package com.evtebex.android.Common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.popwindow.PopActivity;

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
        assertTrue(((ViewGroup) pop.findViewById(android.R.id.content)).getChildAt(0).isShown());

        TitledScreen screen = Robolectric.buildActivity(TitledScreen.class).setup().get();
        assertTrue(screen.findViewById(R.id.titleBar).isShown());
        screen.getTitleBarLeft().performClick();
        assertTrue(screen.isFinishing());
        assertEquals(R.anim.activty_left_in, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
    }

    private static void drag(XListView list, float fromY, float... toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (float y : toY) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
    }

    private static void release(XListView list) {
        long t = SystemClock.uptimeMillis();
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
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        list.setPullLoadEnable(true);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        drag(list, 100, 400, 700);
        assertEquals(activity.getString(R.string.xlistview_header_hint_ready), text(list, R.id.xlistview_header_hint_textview));
        release(list);
        assertEquals("[refresh]", calls.toString());
        assertEquals(activity.getString(R.string.xlistview_header_hint_loading), text(list, R.id.xlistview_header_hint_textview));

        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 700, 550, 400);
        assertEquals(activity.getString(R.string.xlistview_footer_hint_ready), text(list, R.id.xlistview_footer_hint_textview));
        release(list);
        assertEquals("[refresh, more]", calls.toString());
        assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label1), text(list, R.id.xlistview_footer_hint_textview));
    }
}
