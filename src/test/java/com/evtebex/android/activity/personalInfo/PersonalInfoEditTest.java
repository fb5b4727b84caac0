/*
 * Drives EditPersonInfoActivity, the profile hub that openHub opens with a flag and a starting
 * birthday. Sex is changed through a popup, the city through CityPickerActivity's result, and the
 * birthday through a dialog whose DatePickerView is dragged with touch events; each change is
 * checked on the server's member record and on the hub's label. The avatar test walks the
 * camera-then-crop flow, cancelling at each step first. It then enters and leaves
 * DianpuDetailActivity before taking a new avatar from the album.
 */
package com.evtebex.android.activity.personalInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.choosedate.widget.DatePickerView;
import com.evtebex.android.activity.personalInfo.detail.DianpuDetailActivity;
import com.zaaach.citypicker.CityPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PersonalInfoEditTest extends PersonalInfoTestCase {

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void hubShowsItsValuesSavesSexAndCityAndPicksTheBirthday() throws Exception {
        // The hub opens with birthday 2015-03-08, the value the year drag below must move by one
        // year.
        final EditPersonInfoActivity hub = openHub(false, "2015-03-08");
        assertEquals("138****8000", text(hub, R.id.tv_personal_nickname));
        assertEquals("男", text(hub, R.id.tv_personal_sex));
        assertEquals("2015-03-08", text(hub, R.id.tv_personal_birthday));
        assertEquals(View.GONE, hub.findViewById(R.id.rela_personal_rest).getVisibility());

        // Choosing female and confirming in the sex popup sends the change directly, without
        // starting another screen.
        hub.findViewById(R.id.rela_personal_sex).performClick();
        PopupWindow sexPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sexPopup.getContentView().findViewById(R.id.famale_rb).performClick();
        sexPopup.getContentView().findViewById(R.id.ok_bt).performClick();
        assertNull(shadowOf(hub).getNextStartedActivity());
        waitFor(() -> server.member(PHONE).getIntValue("sex") == 1);
        assertEquals("女", text(hub, R.id.tv_personal_sex));

        hub.findViewById(R.id.rela_personal_city).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(CityPickerActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        // The picker is built from the exact intent the hub started, so its result can be handed
        // back with receiveResult, as the test must deliver it itself.
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, toPicker.intent).setup().get();
        ListView cities = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // A null view is accepted here; position 1 and id 1 choose the list's second entry.
        cities.performItemClick(null, 1, 1);
        shadowOf(hub).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> "上海".equals(server.member(PHONE).getString("city")));
        assertEquals("上海", text(hub, R.id.tv_personal_city));

        hub.findViewById(R.id.rela_personal_birthday).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        assertTrue(datePicker.isShowing());
        DatePickerView year = datePicker.findViewById(R.id.year_pv);
        // Down at y=300 and up at y=100 drag the year wheel 200 px upward, which moves it one
        // step, from 2015 to 2016.
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0)); // 上滑一格
        year.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
        // The wheel may still be settling after the drag, so the select button is tapped on every
        // poll until the hub shows the expected date.
        waitFor(() -> {
            datePicker.findViewById(R.id.tv_select).performClick();
            return "2016-03-08".equals(text(hub, R.id.tv_personal_birthday));
        });
    }

    @Test
    public void aHubWithoutBirthdayPicksOneFromToday() throws Exception {
        // With an empty birthday the picker starts at today, so selecting without moving writes
        // today's date in yyyy-MM-dd.
        EditPersonInfoActivity hub = openHub(false, "");
        assertEquals("", text(hub, R.id.tv_personal_birthday));
        hub.findViewById(R.id.rela_personal_birthday).performClick();
        Dialog datePicker = ShadowDialog.getLatestDialog();
        assertTrue(datePicker != null && datePicker.isShowing());
        datePicker.findViewById(R.id.tv_select).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), text(hub, R.id.tv_personal_birthday));
    }

    /** Taps 头像 and 拍照 on the hub; returns the camera request. */
    private ShadowActivity.IntentForResult takePhoto(EditPersonInfoActivity hub) {
        hub.findViewById(R.id.rela_personal_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photo_take).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(hub).getNextStartedActivityForResult();
        // Checking the action confirms the popup's take-photo entry started a camera capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    @Test
    public void avatarFromTheCameraAndFromTheAlbumIsUploadedAndStored() throws Exception {
        EditPersonInfoActivity hub = openHub(true, "");
        shadowOf(hub).receiveResult(takePhoto(hub).intent, Activity.RESULT_CANCELED, null); // 取消拍照：不裁剪
        // Nothing is started after the cancel, so no crop was requested.
        assertNull(shadowOf(hub).getNextStartedActivityForResult());
        ShadowActivity.IntentForResult camera = takePhoto(hub);
        // EXTRA_OUTPUT is the file the hub asked the camera to write; the test puts PICTURE at
        // that file name under external storage, in place of the capture.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(PICTURE, new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()).toPath()); // 相机拍下
        // The result carries no data, so the hub must take the photo from its own output file
        // before starting the crop.
        shadowOf(hub).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(hub).receiveResult(crop.intent, Activity.RESULT_CANCELED, null); // 取消裁剪：不上传
        // No message appears after the crop is cancelled, so nothing was uploaded.
        assertNull(latestMessage());
        // The same camera result is delivered again, starting a new crop.
        shadowOf(hub).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop = shadowOf(hub).getNextStartedActivityForResult();
        // An empty Intent is enough for the crop result; the upload follows.
        shadowOf(hub).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> server.member(PHONE).getString("avatar") != null);
        // The stored avatar ends with the camera file's name, so the uploaded file keeps that
        // name.
        assertTrue(server.member(PHONE).getString("avatar").endsWith(output.getLastPathSegment()));

        // 先进出店铺详情（它也用相册），再从相册换头像
        hub.findViewById(R.id.rela_personal_detail).performClick();
        // The shop detail screen is set up and destroyed straight away; the album flow that
        // follows must still work for the hub after it.
        Robolectric.buildActivity(DianpuDetailActivity.class, shadowOf(hub).getNextStartedActivity()).setup().destroy();
        hub.findViewById(R.id.rela_personal_head).performClick();
        // The file returned by pickFromAlbum gives the name the new avatar must end with.
        String picked = pickFromAlbum(hub, "album.png").getName();
        waitFor(() -> server.member(PHONE).getString("avatar").endsWith(picked));
        waitFor(() -> "修改成功！".equals(latestMessage()));
    }
}
