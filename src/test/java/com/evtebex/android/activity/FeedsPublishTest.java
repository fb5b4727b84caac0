/*
 * Checks publishing a post from the home tab, end to end. Files are placed in Robolectric's media
 * store and picked through PhotoMediaActivity; edits are made in the publish grid, and the post is
 * submitted. The test then checks the stored post and its appearance in the feed. pick() relies on
 * stored() having written the files first, and on cell() finding each file in a grid by the path
 * handed to Glide. A second test feeds AddpicvidActivity a pick result that carries only ClipData.
 */
package com.evtebex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.FeedsTestCase;
import com.evtebex.android.R;
import com.evtebex.android.dynamic.AttentionFragment;
import com.evtebex.android.newactivity.HomeActiviy;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@Config(qualifiers = "h4000dp")
public class FeedsPublishTest extends FeedsTestCase {

    /** Stores a file in the media store, where the album picker lists it; returns its path. */
    private static String stored(Uri table, String name) throws Exception {
        // The insert returns a row URI. Querying its DATA column gives the file path Robolectric
        // assigned, and the bytes are written there so an upload has a real file to read.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        try (Cursor cursor = resolver.query(resolver.insert(table, values), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            // The assigned path's folders need not exist yet, so they are created before writing.
            // The cursor is closed by try-with-resources even if the write fails.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ("bytes of " + name).getBytes());
            return file.getPath();
        }
    }

    /** Taps the add cell of the publish grid, ticks the pictures and videos in the album picker and taps 完成. */
    private static void pick(PublishActivity publish, String[] pictures, String... videos) throws Exception {
        GridView grid = publish.findViewById(R.id.grid_view);
        // The add cell is always the last child of the publish grid, after every picked file.
        int add = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        // The picker is built from the intent the add cell started, so it receives whatever extras
        // PublishActivity passes.
        PhotoMediaActivity picker = Robolectric.buildActivity(PhotoMediaActivity.class, shadowOf(publish).getNextStartedActivity()).setup().get();
        for (String path : pictures) cell(picker.findViewById(R.id.gv_photo_image), R.id.img_photo, path).findViewById(R.id.ch_photo_select).performClick();
        for (String path : videos) cell(picker.findViewById(R.id.gv_photo_media), R.id.img_photo, path).findViewById(R.id.ch_photo_select).performClick();
        picker.findViewById(R.id.btn_photo_done).performClick();
        // The picker's result reaches PublishActivity through the main looper, so it is drained
        // before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cell of the grid that shows the file. */
    private static View cell(GridView grid, int imageId, String path) throws Exception {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Cells are matched by the Glide model of their image, which is the file path. A path
            // not on screen fails with the path in the message.
            if (path.equals(glideModel(grid.getChildAt(i).findViewById(imageId)))) return grid.getChildAt(i);
        }
        throw new AssertionError(path + " is not shown");
    }

    @Test
    public void picksUploadsAndPublishesAPostThatThenShowsInTheFeed() throws Exception {
        loggedInMember("13800000009", "secret9");
        HomeActiviy home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.tab_main_iv).performClick();
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        String one = stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "one.jpg");
        String two = stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "two.jpg");
        String clip = stored(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mov");
        pick(publish, new String[]{one, two}, clip);
        GridView grid = publish.findViewById(R.id.grid_view);
        // Two pictures, one video and the add cell make 4 cells.
        assertEquals(4, grid.getChildCount());
        // Deleting two and then picking three keeps 4 cells, so the upload must send one and three
        // only.
        cell(grid, R.id.imageView, two).findViewById(R.id.dele_image).performClick();
        String three = stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "three.jpg");
        pick(publish, new String[]{three});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getChildCount());

        publish.findViewById(R.id.btnSubmit).performClick();
        // Submitting with an empty title must be stopped by a dialog before anything is uploaded.
        assertEquals("标题不能为空", dialogText());
        ((TextView) publish.findViewById(R.id.et_addname)).setText("hello&hi");
        ((TextView) publish.findViewById(R.id.et_content)).setText("洗&剪&吹 一条龙");
        publish.findViewById(R.id.btnSubmit).performClick();
        // The activity finishes only after the upload and publish succeed, so this waits for that
        // before reading the dialog and the broadcast.
        waitFor(publish::isFinishing);
        assertEquals("发布成功!", dialogText());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.evtebex.loginactivity.login".equals(i.getAction())));

        JSONObject post = server.posts().getJSONObject(0);
        // The ampersands in title and content survive into the stored post, so the form values
        // must be encoded on the way out.
        assertEquals(Arrays.asList("hello&hi", "洗&剪&吹 一条龙"), Arrays.asList(post.getString("title"), post.getString("content")));
        // Uploaded files are renamed with a numeric prefix and keep their original name inside.
        // The pictures may arrive in either order, and exactly two must remain.
        assertTrue(post.getString("video_url").matches(".*/files/\\d+-clip-.*\\.mov"));
        assertTrue(post.getString("pic_url").matches(".*/files/\\d+-(one-.*three|three-.*one)-.*\\.jpg"));
        assertEquals(2, post.getString("pic_url").split(",").length);

        HomeActiviy after = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        // A fresh home page must list the new post as the only row of its AttentionFragment feed.
        PullToRefreshListView hot = feed(after, AttentionFragment.class);
        waitFor(() -> hot.getRefreshableView().getChildCount() == 1);
        assertTrue(texts(hot).containsAll(Arrays.asList("hello&hi", "洗&剪&吹 一条龙")));
    }

    @Test
    public void aPickWithoutADataUriAddsNothingToThePictureGrid() {
        AddpicvidActivity activity = Robolectric.buildActivity(AddpicvidActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridv_choosepic);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent list = new Intent();
        // The result carries only ClipData and no data URI; with that, nothing is added and the
        // grid keeps just its add cell.
        list.setClipData(ClipData.newRawUri("", Uri.parse("content://media/external/images/media/7")));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
    }
}
