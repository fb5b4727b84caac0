/*
 * Sets up the personal-info tests: it logs in a fixed member and opens the edit hub with extras
 * read from the server's copy of that member. It can follow a hub row to the screen that row
 * starts, read the text of the newest dialog, and drive the album path of the photo popup from
 * start to finish. The helpers are used in order: openHub first, then openFromHub on the returned
 * hub, then pickFromAlbum while a photo popup is open on that screen. Shared state lives in the
 * inherited server and preferences.
 */
package com.evtebex.android.activity.personalInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.authentication.OpenAlumActivity;
import com.evtebex.android.adapter.PhotoGridAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Helpers of the personal-info tests: a logged-in member, the edit-profile hub and its rows, the album picker. */
public abstract class PersonalInfoTestCase extends AppTestCase {
    /**
     * Every subclass logs in with this number and reads the member back through server.member.
     */
    protected static final String PHONE = "13800138000";
    /** A picture to put in files (the placeholder PNG of the resources). */
    protected static final Path PICTURE = Paths.get("src/main/res/drawable/test.png");

    /** Logs a member in (worker mode when asked) and opens the hub with the extras the profile pages put. */
    protected EditPersonInfoActivity openHub(boolean worker, String birthday) {
        // Logging in first means server.member(PHONE) returns the record whose fields fill the
        // extras below.
        loggedInMember(PHONE, "secret1");
        if (worker) {
            // Only worker mode writes appmode. Otherwise the preference stays as loggedInMember
            // left it.
            prefs().putInt("appmode", 1);
        }
        JSONObject m = server.member(PHONE);
        // The position extra is always 其它, and birthday comes from the argument rather than the
        // record. A test that depends on either must pass or change them here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPersonInfoActivity.class)
                .putExtra("member_id", m.getIntValue("member_id")).putExtra("avatar", m.getString("avatar"))
                .putExtra("nickname", m.getString("nickname")).putExtra("sign", m.getString("sign"))
                .putExtra("sex", m.getIntValue("sex")).putExtra("birthday", birthday)
                .putExtra("city", m.getString("city")).putExtra("position", "其它");
        return Robolectric.buildActivity(EditPersonInfoActivity.class, intent).setup().get();
    }

    /** Taps a row of the hub and starts the screen it opens. */
    protected <T extends Activity> T openFromHub(EditPersonInfoActivity hub, int row, Class<T> type) {
        hub.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off the queue, so each row click needs exactly
        // one read. The assert fails at once if the row opened a different screen.
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands the screen the same extras the hub put.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The text of the newest DialogHelper message, or null. */
    protected static String latestMessage() {
        // Returns null before any dialog has been shown. Otherwise the dialog is assumed to have a
        // TextView with the id dialog_content.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
    }

    /** Puts a picture in the phone's album; in the open photo popup takes 相册 and picks it in the picker; returns its file. */
    protected File pickFromAlbum(Activity screen, String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues media = new ContentValues();
        media.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        media.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        File file;
        // Inserts a MediaStore row, then queries its DATA column to learn the path the platform
        // assigned. The picture is copied there after creating the parent folders. Files.copy
        // fails if the target already exists, so names must not repeat within a test.
        try (Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            Files.copy(PICTURE, file.toPath());
        }
        // Taps 相册 in the newest popup window, which the caller must already have opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photo_album).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(OpenAlumActivity.class.getName(), open.getComponent().getClassName());
        OpenAlumActivity picker = Robolectric.buildActivity(OpenAlumActivity.class, open).setup().get();
        GridView grid = picker.findViewById(R.id.gv_photo_image);
        PhotoGridAdapter pictures = (PhotoGridAdapter) grid.getAdapter();
        int index = 0;
        // The search has no upper bound and relies on the inserted file appearing in the picker's
        // list.
        while (!pictures.getPath(index).equals(file.getPath())) {
            index++;
        }
        // Grid positions are one ahead of getPath indexes because of the camera cell. For example,
        // a match at path index 2 is tapped as view 3.
        pictures.getView(index + 1, null, grid).findViewById(R.id.img_photo).performClick(); // 第一格是相机
        picker.findViewById(R.id.btn_photo_done).performClick();
        // Idling the main looper delivers the picker's result to the screen before the file is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }
}
