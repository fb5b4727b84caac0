/*
 * Shared helpers for the profile tests. They post to the HTTP API as the app does, unwrap list
 * adapters and read which screen was started. Tests combine call and publish to set up data, then
 * use items, row and next to inspect the UI.
 */
package com.evtebex.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.AppTestCase;
import com.evtebex.android.http.SyncHttpPoster;

/** Helpers of the profile, follows, collections and wallet tests: members and posts on the stand-in, list rows, started screens. */
public abstract class ProfileTestCase extends AppTestCase {
    /**
     * Every call path is appended to this base.
     */
    protected static final String API = "https://api.example:8766/v1/";

    /** Calls the stand-in as the app would and returns the reply. */
    protected static JSONObject call(String path, String params) {
        // Every request gets "&time=1" appended to its parameters. The reply's message is parsed
        // as JSON, so a non-JSON reply fails here.
        return JSON.parseObject(SyncHttpPoster.postSync(API + path, params + "&time=1").message);
    }

    /** Publishes a post as the token's member; returns its id. */
    protected static int publish(String token, String title, String picUrl, String videoUrl) {
        // The title is sent as the content too. The post id is read from data.id of the reply.
        return call("dynamic", "title=" + title + "&content=" + title + "&pic_url=" + picUrl + "&video_url=" + videoUrl + "&token=" + token)
                .getJSONObject("data").getIntValue("id");
    }

    /** The adapter the list was given (under the header grid's wrapper). */
    protected static ListAdapter items(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        // Grids with headers wrap the real adapter; unwrapping lets tests check the adapter's type
        // and items directly.
        return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row the list's adapter makes for the position. */
    protected static View row(AdapterView<?> list, int position) {
        // A null convertView makes a fresh row each time, so no recycled state carries over
        // between calls.
        return items(list).getView(position, null, list);
    }

    /** The class name of the next screen the activity started. */
    protected static String next(Activity activity) {
        // Each call takes one started intent off the queue, so repeated calls move through the
        // screens in the order they were opened. It returns null when nothing more was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
