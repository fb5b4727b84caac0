/*
 * Drives the shop-detail screen, opened from the hub, through three paths. First, entering a name
 * and album photos and saving them. Second, a camera photo cancelled at either the camera step or
 * the crop step. Third, a broadcast of photos sent from another package. Each test checks which
 * photo slots are visible; the save test also checks the comma-separated store_pic the server
 * stored.
 */
package com.evtebex.android.activity.personalInfo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;
import com.evtebex.android.activity.personalInfo.PersonalInfoTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonalInfoShopDetailTest extends PersonalInfoTestCase {

    @Test
    public void shopNameAndPhotosAreSavedWithoutTheReplacedPhoto() throws Exception {
        EditPersonInfoActivity hub = openHub(true, "");
        DianpuDetailActivity shop = openFromHub(hub, R.id.rela_personal_detail, DianpuDetailActivity.class);
        ((EditText) shop.findViewById(R.id.et_input_shop)).setText("小美&发屋");
        // Saving with a name but no photo only shows the prompt.
        shop.findViewById(R.id.btn_finish).performClick();
        assertEquals("请选择店铺照片", latestMessage());
        shop.findViewById(R.id.btn_add_shop_outpic).performClick();
        // The outer slot is filled twice: first from the add button, then by tapping the shown
        // image to replace it. Only the second file may reach the server.
        String replaced = pickFromAlbum(shop, "first.png").getName();
        shop.findViewById(R.id.img_mendian).performClick();
        String outer = pickFromAlbum(shop, "outer.png").getName();
        // A photo in the outer slot alone keeps the next row hidden. Each added shop picture
        // reveals the following row: relativeLayout11 after the third photo, relativeLayout22
        // after the fourth.
        assertEquals(View.GONE, shop.findViewById(R.id.relativeLayout11).getVisibility());
        shop.findViewById(R.id.btn_add_shoppic).performClick();
        String third = pickFromAlbum(shop, "third.png").getName();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.relativeLayout11).getVisibility());
        shop.findViewById(R.id.btn_add_shoppic11).performClick();
        String fourth = pickFromAlbum(shop, "fourth.png").getName();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.relativeLayout22).getVisibility());

        shop.findViewById(R.id.btn_finish).performClick();
        // The save runs asynchronously, so the test waits on the name. The & in it must arrive
        // unsplit.
        waitFor(() -> "小美&发屋".equals(server.member(PHONE).getString("store_name")));
        // The three stored entries are matched by ending, so only the file names have to survive.
        // The replaced first file must be absent.
        List<String> pics = Arrays.asList(server.member(PHONE).getString("store_pic").split(","));
        assertEquals(3, pics.size());
        for (String name : new String[]{outer, third, fourth}) {
            assertTrue(pics.stream().anyMatch(pic -> pic.endsWith(name)));
        }
        assertTrue(pics.stream().noneMatch(pic -> pic.endsWith(replaced)));
    }

    @Test
    public void aCancelledCameraOrCropSetsNoPhoto() throws Exception {
        EditPersonInfoActivity hub = openHub(true, "");
        DianpuDetailActivity shop = openFromHub(hub, R.id.rela_personal_detail, DianpuDetailActivity.class);
        // The first pass cancels the camera and the second accepts it. Each pass opens the popup,
        // reads the EXTRA_OUTPUT uri and writes the picture under its last segment in external
        // storage, so an accepted shot has a file to crop.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) { // 先取消拍照，再拍下
            shop.findViewById(R.id.btn_add_shop_outpic).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.photo_take).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(shop).getNextStartedActivityForResult();
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(PICTURE, new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()).toPath());
            shadowOf(shop).receiveResult(camera.intent, result, null);
        }
        // Only the accepted shot should start a crop. This read must return that crop request.
        ShadowActivity.IntentForResult crop = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A second read must find no further crop request, which proves the cancelled shot started
        // none.
        ShadowActivity.IntentForResult before = shadowOf(shop).getNextStartedActivityForResult(); // 只有拍下的那张去裁剪
        assertTrue(before == null || !"com.android.camera.action.CROP".equals(before.intent.getAction()));
        // Cancelling the crop must leave the add button visible, meaning no photo was set.
        shadowOf(shop).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.btn_add_shop_outpic).getVisibility());
    }

    @Test
    public void picturesFromAnotherAppAreNotTaken() throws Exception {
        EditPersonInfoActivity hub = openHub(true, "");
        DianpuDetailActivity shop = openFromHub(hub, R.id.rela_personal_detail, DianpuDetailActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // The file sits in this app's private files folder, and a broadcast with the screen's
        // action and a picfiles extra is sent from another package's context. The add button
        // staying visible shows the files were not taken.
        File privateFile = new File(app.getFilesDir(), "private.png");
        Files.copy(PICTURE, privateFile.toPath());
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        Context otherApp = app.createPackageContext("com.other.app", 0);
        otherApp.sendBroadcast(new Intent("com.evtebex.dianpu.detail,info")
                .putExtra("picfiles", new ArrayList<>(Arrays.asList(privateFile))));
        // Idling delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.btn_add_shop_outpic).getVisibility());
    }
}
