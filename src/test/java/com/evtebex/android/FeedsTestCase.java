/*
 * Adds to AppTestCase what the feed-related tests share. It sets up posts through synchronous
 * requests to the server and reads what a screen shows: its visible texts, the last dialog, and
 * Glide's model for an image. feed and pull go together: feed finds a home tab's pull-to-refresh
 * list, and pull scrolls it to an end and sends a full drag, leaving the caller to idle the looper
 * for what the release starts.
 */
package com.evtebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.http.SyncHttpPoster;
import com.evtebex.android.newactivity.HomeActiviy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the feeds, detail, publish and search tests: members and posts on the stand-in, and the texts a screen shows. */
public abstract class FeedsTestCase extends AppTestCase {
    /**
     * Both end in a slash, so paths are appended directly.
     */
    protected static final String API = "https://api.example:8766/v1/", FILES = "https://api.example:8766/files/";

    /** Publishes a post as the token's member (isWorker 1: a 美业人 post); returns its id. */
    protected int publish(String token, String title, String content, String picUrl, int isWorker) {
        // The form is joined without encoding, and video_url is sent empty; the new id comes from
        // the reply's data.
        return data(API + "dynamic", "title=" + title + "&content=" + content + "&pic_url=" + picUrl + "&video_url=&is_worker=" + isWorker
                + "&time=1&token=" + token).getIntValue("id");
    }

    /** Posts the form to the stand-in and returns the reply's "data". */
    protected static JSONObject data(String url, String form) {
        return JSON.parseObject(SyncHttpPoster.postSync(url, form).message).getJSONObject("data");
    }

    /** The model (URL) of the last Glide request made into the view, or null. */
    protected static Object glideModel(View view) throws Exception {
        // Glide keeps its request as the view's tag, so no tag means nothing was loaded into the
        // view.
        Object request = view.getTag();
        if (request == null) {
            return null;
        }
        // getDeclaredField looks only at the request's own class, so the model field must be
        // declared there.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** The content of the dialog shown last, or null when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), R.id.dialog_content) : null;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Only the view's own visibility is read, unlike isShown, so a subtree marked INVISIBLE or
        // GONE is left out and the walk keeps child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The page of the shown home tab that is of the type (热门: AttentionFragment, 关注: DynamicListFragment2). */
    protected static PullToRefreshListView feed(HomeActiviy home, Class<? extends Fragment> type) {
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.tab_main_container);
        // The shown tab's pages are its child fragments; the first one of the type wins, and its
        // list is main_page_gridview.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView().findViewById(R.id.main_page_gridview);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not on the shown tab");
    }

    /** Scrolls the feed to its start (or end), then drags a finger down (or up) over it and lets go, as a pull does. */
    protected static void pull(PullToRefreshListView feed, boolean down) {
        ListView list = feed.getRefreshableView();
        list.setSelection(down ? 0 : list.getCount() - 1);
        // 100 ms of looper time lets the list settle at its new position before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // The finger starts at mid-width, 10 px inside the top edge (or the bottom edge for a pull
        // up), and travels 300 px.
        float x = feed.getWidth() / 2f, y = down ? 10 : feed.getHeight() - 10, dy = down ? 300 : -300;
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 px, 10 ms apart: a pull down from y 10 passes 40, 70 and so on up to
            // 310.
            feed.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The up comes 120 ms after the down, 20 ms after the last move, at the end point.
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
