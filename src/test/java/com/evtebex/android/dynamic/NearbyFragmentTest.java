/*
 * Checks the nearby (附近) tab of HomeActiviy against the test server. memberAt gives a member a
 * shop, a price, a site and one post through blocking posts. openNearbyTab then sets a GPS
 * last-known fix at LAT,LNG, builds the activity, clicks the fourth tab and waits for the list;
 * the tests read rows by view id and follow row clicks to the next started activity. The first
 * test checks one row's text and its two links. The second checks the distance and order spinners,
 * that a later fix keeps the chosen filter, the login prompt when logged out, and the error dialog
 * once the server stops.
 */
package com.evtebex.android.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.DetailActivity;
import com.evtebex.android.activity.MinePageActivity;
import com.evtebex.android.http.SyncHttpPoster;
import com.evtebex.android.newactivity.HomeActiviy;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NearbyFragmentTest extends AppTestCase {
    private static final String API = "https://api.example:8766/v1/";
    /**
     * Every member site differs from this fix only in latitude, so a row's distance is just the
     * north offset: 0.004 degrees is about 445 m, and 0.0135 degrees is about 1501 m, shown as
     * "1.5km".
     */
    private static final double LAT = 30.0, LNG = 120.0;
    /**
     * Set by openNearbyTab; select reads it, so select must be called after that.
     */
    private HomeActiviy home;

    /** A member with a shop, a price and a post, whose site is dLat degrees north of the fix; returns its token. */
    private String memberAt(String phone, double dLat, String store, String price) {
        // The four posts run in order, each carrying the member's token. The site sends LAT+dLat
        // (30.004 for dLat 0.004) with LNG unchanged, and area store+"Road", which the row shows
        // as its address.
        String token = tokenOf(phone);
        SyncHttpPoster.postSync(API + "user/updateShopInfo", "storename=" + store + "&token=" + token);
        SyncHttpPoster.postSync(API + "user/updatePrice", "price=" + price + "&token=" + token);
        SyncHttpPoster.postSync(API + "user/updateSite", "position_lat_U=" + (LAT + dLat) + "&position_lng_U=" + LNG
                + "&area=" + store + "Road&token=" + token);
        // The title store+"Work" is what the first grid cell of the member's row shows.
        SyncHttpPoster.postSync(API + "dynamic", "title=" + store + "Work&content=c&token=" + token);
        return token;
    }

    /** HomeActiviy (appmode 0) with a GPS fix at LAT,LNG, its 附近 tab clicked; returns the list once it shows. */
    private RecyclerView openNearbyTab() throws Exception {
        // The fix is set as the GPS provider's last known location before the activity is built,
        // and it carries the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // setup() drives the activity to resumed. Child 3 of the radio group is the 附近 tab in
        // appmode 0. The list fills asynchronously, so waitFor polls until the list exists and has
        // at least one row.
        home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.tab_main_radio_group)).getChildAt(3).performClick();
        waitFor(() -> home.findViewById(R.id.map_gridview) != null
                && ((RecyclerView) home.findViewById(R.id.map_gridview)).getChildCount() > 0);
        return home.findViewById(R.id.map_gridview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The store names of the rows shown, top down. */
    private static List<String> stores(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // getChildCount counts only the rows laid out, so this lists what is on screen, not the
        // whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.storename));
        return out;
    }

    /**
     * Sets the spinner, then waits until the shown store names equal expected in that exact order;
     * a wrong order or an extra row makes waitFor give up.
     */
    private void select(int spinner, int position, RecyclerView list, String... expected) throws Exception {
        ((Spinner) home.findViewById(spinner)).setSelection(position);
        waitFor(() -> stores(list).equals(Arrays.asList(expected)));
    }

    @Test
    public void theTabListsTheMembersNearTheFixAndOpensTheirPageAndPosts() throws Exception {
        // One member 0.004 degrees north, so the row reads 445m. A second member is logged in
        // afterwards, so the avatar opens a page instead of the login prompt.
        memberAt("13800000002", 0.004, "ShopA", "88");
        int shop = server.memberId("13800000002");
        loggedInMember("13800000001", "secret1");
        RecyclerView list = openNearbyTab();
        CameraPosition camera = ((MapView) home.findViewById(R.id.mapview)).getMap().getCameraPosition();
        // Compared as one string, so the camera must sit exactly on the fix at zoom 17.0.
        assertEquals(LAT + "," + LNG + "," + 17.0, camera.target.latitude + "," + camera.target.longitude + "," + camera.zoom);
        View row = list.getChildAt(0);
        // The phone 13800000002 shows with its first three and last four digits kept and the
        // middle four masked.
        assertEquals("138****0002", text(row, R.id.tv_arround_username));
        assertEquals("ShopA", text(row, R.id.storename));
        assertEquals("ShopARoad", text(row, R.id.storeaddress));
        assertEquals("88", text(row, R.id.cutprice));
        assertEquals("445m", text(row, R.id.nearbydistance));

        row.findViewById(R.id.img_arround_head).performClick();
        // getNextStartedActivity takes the intent started by the click off the queue, so each
        // check sees only the latest start.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MinePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shop, next.getIntExtra("member_id", 0));

        View work = ((GridView) row.findViewById(R.id.mGridView)).getChildAt(0);
        assertEquals("ShopAWork", text(work, R.id.zuopin_title));
        work.findViewById(R.id.linearlayout).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // The server holds one post here, so index 0 is ShopA's.
        assertEquals(server.posts().getJSONObject(0).getIntValue("id"), next.getIntExtra("dynamic_id", 0));
    }

    @Test
    public void theSpinnersChooseDistanceAndOrderAndANewFixKeepsThem() throws Exception {
        // Near (price 88) is at 445 m and Far (price 20) at about 1501 m, so sorting by distance
        // and sorting by price give opposite orders.
        memberAt("13800000002", 0.004, "Near", "88");
        memberAt("13800000003", 0.0135, "Far", "20");
        RecyclerView list = openNearbyTab();
        // The default order is nearest first.
        waitFor(() -> stores(list).equals(Arrays.asList("Near", "Far")));
        assertEquals("1.5km", text(list.getChildAt(1), R.id.nearbydistance));

        select(R.id.distance, 1, list, "Near"); // 500米
        // Keeps the current adapter so that the wait below can tell when a refresh after the next
        // fix has replaced it.
        RecyclerView.Adapter shown = list.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the next fix asks again
        waitFor(() -> list.getAdapter() != shown);
        // The new adapter still holds only Near, so the 500 m choice survived the request made for
        // the new fix.
        assertEquals(Arrays.asList("Near"), stores(list));
        select(R.id.distance, 3, list, "Near", "Far"); // 5000米
        // Lowest price first puts Far (20) ahead of Near (88); highest price first turns them
        // back.
        select(R.id.prefer, 2, list, "Far", "Near"); // 低价优先
        select(R.id.prefer, 3, list, "Near", "Far"); // 高价优先

        // logged out: an avatar asks to log in
        list.getChildAt(0).findViewById(R.id.img_arround_head).performClick();
        // No member is logged in during this test, so the avatar brings up the login prompt
        // instead of opening a page.
        assertEquals("查看此需要先登录，是否登录？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());

        // a request that fails tells so
        ((HttpServer) System.getProperties().remove("server.StubServer.http")).stop(0);
        ((Spinner) home.findViewById(R.id.prefer)).setSelection(1);
        // The server's HttpServer was taken from the system properties and stopped just above. The
        // request made by the new prefer choice therefore fails, and the app shows its
        // network-error dialog.
        waitFor(() -> "请求数据失败，请检查网络是否连接！".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString()));
    }
}
