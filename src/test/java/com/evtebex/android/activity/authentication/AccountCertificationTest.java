/*
 * Walks member certification through the UI: CertificationSelectActivity, then PerfectInfoActivity
 * for name, job, head picture and rest days, then PerfectShopInfoActivity for location, store
 * fields and pictures. Pictures reach the screens as a broadcast carrying picked files, or through
 * a camera-capture result; location comes from a shadowed GPS fix and geocoder. The tests check
 * the server's stored member, the follow-on screen, the prefs, the dialogs raised for each missing
 * field, and the rest-day codes carried to step two.
 */
package com.evtebex.android.activity.authentication;

import static com.evtebex.android.activity.AccountLoginTest.click;
import static com.evtebex.android.activity.AccountLoginTest.dialog;
import static com.evtebex.android.activity.AccountLoginTest.next;
import static com.evtebex.android.activity.AccountLoginTest.open;
import static com.evtebex.android.activity.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.MainpageActivity;
import com.evtebex.android.activity.set.RegisterInfo;
import com.evtebex.android.newactivity.CertificationSelectActivity;
import com.evtebex.android.newactivity.HomeActiviy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/** Certification: CertificationSelectActivity → PerfectInfoActivity → PerfectShopInfoActivity. */
public class AccountCertificationTest extends AppTestCase {
    private static final String PHONE = "13800000001";

    /** A picture file as the album picker hands it back. */
    private static File picture(String name) throws Exception {
        // Writes a real 8×8 PNG into the app's cache directory so the screens can read and upload
        // it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Picks from the album as a person does: the photo popup's album entry starts the picker, which sends the files back. */
    private static void pickFromAlbum(Activity a, int opener, String action, File picked) {
        // The opener shows a popup whose album entry starts OpenAlumActivity; the picked files
        // then come back as a broadcast with the given action.
        click(a, opener);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photo_album).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(OpenAlumActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<File> files = new ArrayList<>(Collections.singletonList(picked));
        // The action differs per screen (perfectinfo or perfectshopinfo); each screen only takes
        // pictures sent with its own action. The files go as an ArrayList under "picfiles".
        a.sendBroadcast(new Intent(action).putExtra("picfiles", files));
        // Idling the looper delivers the broadcast before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills step one's nickname and sign, then clicks the job button; a job of 0 skips the job so
     * the missing-field test can leave it empty.
     */
    private static PerfectInfoActivity stepOne(String nickname, String sign, int job) {
        PerfectInfoActivity info = open(PerfectInfoActivity.class);
        type(info, R.id.et_input_nickname, nickname);
        type(info, R.id.et_input_sign, sign);
        if (job != 0) {
            click(info, job);
        }
        return info;
    }

    @Test
    public void aHairdresserIsCertifiedAndTheProfileShowsJobAndRestDay() throws Exception {
        loggedInMember(PHONE, "secret1");
        Application app = RuntimeEnvironment.getApplication();
        CertificationSelectActivity select = open(CertificationSelectActivity.class);
        // Choosing hairdresser opens step one.
        click(select, R.id.certification_select_hairdresser_ll);
        assertEquals(PerfectInfoActivity.class.getName(), next(select));

        PerfectInfoActivity info = stepOne("小李", "十年剪发", R.id.btn_hairdress);
        pickFromAlbum(info, R.id.img_add_head, "com.evtebex.perfectinfo.picture", picture("head.png"));
        // btn_wed sets rest code 2, which the profile later shows as 周三.
        click(info, R.id.btn_wed);
        click(info, R.id.btn_perfect_next);
        // Going on to the shop step finishes step one.
        Intent toShop = shadowOf(info).getNextStartedActivity();
        assertTrue(info.isFinishing());

        PerfectShopInfoActivity shop = open(toShop, PerfectShopInfoActivity.class);
        // The location permission and a last known GPS fix must be in place before the position
        // button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.13);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州市");
        address.setSubLocality("西湖区");
        address.setThoroughfare("文三路");
        address.setSubThoroughfare("90号");
        click(shop, R.id.img_position);
        // The geocoder is reached through the activity's locationClient field by reflection. Its
        // answer is set after the click and before idling, and the fields are read only after
        // idling.
        AMapLocationClient client = ReflectionHelpers.getField(shop, "locationClient");
        Geocoder geocoder = ReflectionHelpers.getField(client, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("杭州市", ((TextView) shop.findViewById(R.id.et_input_city)).getText().toString());
        // The city field takes the locality. The address joins locality, sublocality, thoroughfare
        // and subthoroughfare: 杭州市 + 西湖区 + 文三路 + 90号.
        assertEquals("杭州市西湖区文三路90号", ((TextView) shop.findViewById(R.id.et_input_address)).getText().toString());

        // An ampersand in the name; the server check below expects it stored intact.
        type(shop, R.id.et_input_shop, "小李&发艺");
        type(shop, R.id.et_input_price, "30");
        // Three pictures are picked, yet store_pic ends up holding exactly two comma-separated
        // URLs.
        pickFromAlbum(shop, R.id.btn_add_shop_outpic, "com.evtebex.perfectshopinfo.picture", picture("door.png"));
        pickFromAlbum(shop, R.id.img_mendian, "com.evtebex.perfectshopinfo.picture", picture("door2.png"));
        pickFromAlbum(shop, R.id.btn_add_shop_inpic, "com.evtebex.perfectshopinfo.picture", picture("inside.png"));
        click(shop, R.id.btn_finish);
        waitFor(() -> next(shop) != null);
        assertEquals(MainpageActivity.class.getName(), next(shop));
        // Finishing switches the app to worker mode and stores a nonzero w_member_id.
        assertEquals(1, prefs().getInt("appmode"));
        assertNotEquals(0, prefs().getInt("w_member_id"));

        JSONObject member = server.member(PHONE);
        assertEquals("小李", member.getString("nickname"));
        assertEquals("小李&发艺", member.getString("store_name"));
        // The latitude stored on the server is the GPS fix's 30.27.
        assertEquals(30.27, member.getDoubleValue("lat"), 1e-6);
        // The avatar and store pictures are kept as https URLs, not local file paths.
        assertTrue(member.getString("avatar").startsWith("https://"));
        assertTrue(member.getString("store_pic").startsWith("https://"));
        assertEquals(2, member.getString("store_pic").split(",").length);

        HomeActiviy home = open(HomeActiviy.class);
        RadioGroup tabs = home.findViewById(R.id.tab_main_radio_group);
        tabs.getChildAt(4).performClick();
        // The Mine tab shows rest code 2 as 周三, and the hairdresser job as 美发师.
        waitFor(() -> "周三".equals(((TextView) home.findViewById(R.id.xiuxi)).getText().toString()));
        assertEquals("美发师", ((TextView) home.findViewById(R.id.btnminemeifashi)).getText().toString());
    }

    @Test
    public void finishingWithoutAShopPhotoOrFieldAsksForIt() throws Exception {
        loggedInMember(PHONE, "secret1");
        PerfectInfoActivity info = stepOne("小李", "十年剪发", R.id.btn_hairdress);
        pickFromAlbum(info, R.id.img_add_head, "com.evtebex.perfectinfo.picture", picture("head.png"));
        click(info, R.id.btn_wed);
        click(info, R.id.btn_perfect_next);
        PerfectShopInfoActivity shop = open(shadowOf(info).getNextStartedActivity(), PerfectShopInfoActivity.class);
        type(shop, R.id.et_input_shop, "小李发艺");
        type(shop, R.id.et_input_price, "30");
        click(shop, R.id.btn_finish);
        // With no front photo, finishing raises this prompt, does not show the submitting dialog
        // and starts no screen.
        waitFor(() -> dialog("请选择门面照片") != null);
        assertTrue(dialog("请选择门面照片").isShowing());
        assertFalse(dialog("正在提交信息...").isShowing());
        assertNull(next(shop));

        // A cancelled camera capture adds no picture and starts nothing further.
        byCamera(shop, R.id.btn_add_shop_inpic, Activity.RESULT_CANCELED);
        assertNull(shadowOf(shop).peekNextStartedActivity());
        // City, area and address are typed by hand, since no location is set in this test.
        type(shop, R.id.et_input_city, "杭州市");
        type(shop, R.id.et_input_area, "西湖区");
        type(shop, R.id.et_input_address, "文三路90号");
        pickFromAlbum(shop, R.id.btn_add_shop_outpic, "com.evtebex.perfectshopinfo.picture", picture("door.png"));
        click(shop, R.id.btn_finish);
        waitFor(() -> dialog("请选择店内照片") != null);
        pickFromAlbum(shop, R.id.btn_add_shop_inpic, "com.evtebex.perfectshopinfo.picture", picture("inside.png"));
        // The price is cleared after both photos are in, so only the price prompt can follow.
        type(shop, R.id.et_input_price, "");
        click(shop, R.id.btn_finish);
        waitFor(() -> dialog("请填写价格") != null);
        assertNull(next(shop));
        // No failed attempt reached the server: the member has no w_member_id.
        assertEquals(0, server.member(PHONE).getIntValue("w_member_id"));
    }

    /** Takes a picture with the camera: the popup's camera entry starts the capture, which ends with the result given. */
    private static void byCamera(Activity a, int opener, int result) {
        click(a, opener);
        // The popup's camera entry must start an image-capture intent; the asserted action checks
        // that.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_take).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result is delivered with null data, so only the result code tells the screen whether
        // a picture was taken.
        shadowOf(a).receiveResult(camera, result, null);
    }

    private static void asks(PerfectInfoActivity info, String text) {
        click(info, R.id.btn_perfect_next);
        // The expected text doubles as the assertion message, so a failure names the missing
        // prompt.
        assertTrue(text, dialog(text).isShowing());
    }

    @Test
    public void stepOneAsksForEachMissingField() {
        PerfectInfoActivity info = stepOne("", "", 0);
        // A cancelled capture leaves no head picture, so the first prompt asks for one.
        byCamera(info, R.id.img_add_head, Activity.RESULT_CANCELED);
        asks(info, "请选择头像");
        // RESULT_OK with null data counts as having a head picture: the next prompt moves on to
        // the nickname.
        byCamera(info, R.id.img_add_head, Activity.RESULT_OK);
        asks(info, "请输入昵称");
        type(info, R.id.et_input_nickname, "小李");
        asks(info, "请输入简介");
        type(info, R.id.et_input_sign, "十年剪发");
        asks(info, "请选择职业");
        click(info, R.id.btn_other);
        // With everything filled but the rest day, step one still asks for it and stays open.
        asks(info, "请选择休息日");
        assertFalse(info.isFinishing());
    }

    @Test
    public void restDayCodesFollowTheProfileTable() throws Exception {
        // Each row is a set of rest-day buttons clicked in one run, matched with the code at the
        // same index below.
        int[][] ticks = {{R.id.btn_Mon, R.id.btn_wed}, {R.id.btn_outgoing}, {R.id.btn_Mon, R.id.btn_holiday}, {R.id.btn_study}};
        // The codes are indices into the profile's day table: "0,2" reads 周一,周三; 5, 6 and 7 read
        // 离职, 休假 and 进修. Ticking holiday after Monday leaves only 6.
        String[] codes = {"0,2", "5", "6", "7"};
        for (int i = 0; i < ticks.length; i++) {
            PerfectInfoActivity info = stepOne("小李", "十年剪发", R.id.btn_aisle);
            pickFromAlbum(info, R.id.img_add_head, "com.evtebex.perfectinfo.picture", picture("head.png"));
            for (int id : ticks[i]) {
                click(info, id);
            }
            click(info, R.id.btn_perfect_next);
            // Step one hands its data to step two as the RegisterInfo extra "rzdata", which holds
            // the rest-day string and the career code.
            RegisterInfo data = shadowOf(info).getNextStartedActivity().getParcelableExtra("rzdata");
            assertEquals(codes[i], data.getRestDay());
            // The job button clicked in stepOne gives career "1" in every run.
            assertEquals("1", data.getCareer());
        }
    }
}
