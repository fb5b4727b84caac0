/*
 * Walks the location screen from the hub. Saving with nothing filled is refused. A locate tap with
 * no known fix reports failure and leaves saving refused. Only after a GPS fix and a geocoded
 * address fill the fields does saving succeed, writing the coordinates, city and full address to
 * the member. The address reply is set on the geocoder held by the screen's own location client,
 * reached by reflection.
 */
package com.evtebex.android.activity.personalInfo.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;
import com.evtebex.android.activity.personalInfo.PersonalInfoTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

public class PersonalInfoLocationTest extends PersonalInfoTestCase {

    @Test
    public void siteIsSavedOnlyAfterALocatedFixWithItsAddress() throws Exception {
        EditPersonInfoActivity hub = openHub(true, "");
        LocationActivity screen = openFromHub(hub, R.id.rela_personal_location, LocationActivity.class);
        screen.findViewById(R.id.btn_save_sign).performClick();
        assertEquals("请填写信息！", latestMessage());
        screen.findViewById(R.id.img_position).performClick(); // 还没有位置：定位失败，不记下空的位置
        // Locating runs asynchronously, so the test waits for the failure message before checking
        // that saving is still refused.
        waitFor(() -> "定位失败！".equals(latestMessage()));
        screen.findViewById(R.id.btn_save_sign).performClick();
        assertEquals("请填写信息！", latestMessage());

        // Permission is granted only now, which is why the first locate tap failed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        screen.findViewById(R.id.img_position).performClick();
        Address address = new Address(Locale.CHINA);
        address.setLocality("上海市");
        address.setSubLocality("黄浦区");
        address.setThoroughfare("南京东路");
        address.setSubThoroughfare("100号");
        // Reads the private field geocoder inside the screen's locationClient field. Renaming
        // either field breaks this step.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "locationClient"), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // The city comes from the locality and the area from the sub-locality. The full address
        // joins locality, sub-locality, thoroughfare and sub-thoroughfare: 上海市 + 黄浦区 + 南京东路 +
        // 100号.
        waitFor(() -> "上海市".equals(((TextView) screen.findViewById(R.id.et_input_city)).getText().toString()));
        assertEquals("黄浦区", ((TextView) screen.findViewById(R.id.et_input_area)).getText().toString());
        assertEquals("上海市黄浦区南京东路100号", ((TextView) screen.findViewById(R.id.et_input_address)).getText().toString());

        screen.findViewById(R.id.btn_save_sign).performClick();
        waitFor(screen::isFinishing);
        JSONObject member = server.member(PHONE);
        // The saved coordinates must match the fix to within 1e-9.
        assertEquals(31.2304, member.getDoubleValue("lat"), 1e-9);
        assertEquals(121.4737, member.getDoubleValue("lng"), 1e-9);
        assertEquals("上海市", member.getString("city"));
        assertEquals("上海市黄浦区南京东路100号", member.getString("store_addressmore"));
    }
}
