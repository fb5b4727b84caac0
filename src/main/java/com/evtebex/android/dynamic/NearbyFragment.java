/*
 * Shows a map centred on the device and lists users near it, refreshing the list each time a
 * location fix arrives or a filter spinner changes. A fix stores a "lat,lng" string and calls
 * requestNearby, which posts a form with the current distance, sort order, position, timestamp and
 * token. The response body comes back through the handler as message 3 and goes to a NearbyTask.
 * That task parses it into ArroundItem objects on a worker thread and then installs a new
 * ArroundAdapter on the RecyclerView. The location client lives from activate, which the map calls
 * once this fragment is its location source, until deactivate, onPause or view destruction.
 */
package com.evtebex.android.dynamic;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.evtebex.android.R;
import com.evtebex.android.activity.arround.ArroundAdapter;
import com.evtebex.android.activity.arround.ArroundItem;
import com.evtebex.android.activity.arround.MyLayoutManager;
import com.evtebex.android.activity.arround.SpinnerAdapter;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.OkHttpPoster;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.dialog.DialogHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.FormBody;

/**
 * Acts as its own location listener and as the map's LocationSource, so the map drives activate
 * and deactivate and the location client reports back to onLocationChanged.
 */
public class NearbyFragment extends Fragment implements AMapLocationListener, AMap.OnMapClickListener, LocationSource {
    /**
     * Single shared instance handed out by getInstance; it is replaced whenever a new one is
     * requested.
     */
    private static NearbyFragment instance;

    /**
     * Created in onCreate; the network failure callback reaches it only through handler.post, so
     * the dialog is shown on the handler's thread.
     */
    private DialogHelper toaster;
    private Activity activity;
    private View rootView;
    private NestedScrollView scrollView;
    private MapView mapView;
    private AMap map;

    private Spinner distanceSpinner;
    private Spinner preferSpinner;
    private ArrayAdapter<String> preferAdapter;
    private ArrayAdapter<String> distanceAdapter;

    /**
     * A null value means no client is running; activate builds one only when this is null, and
     * deactivate and both destroy callbacks reset it so a later activate starts fresh.
     */
    private AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    /**
     * Supplied by the map in activate and cleared in deactivate; each successful fix is forwarded
     * to it so the map can draw the position.
     */
    private LocationSource.OnLocationChangedListener listener = null;
    private boolean locating = true;

    private RecyclerView recyclerView;
    private List<ArroundItem> nearbyUsers = new ArrayList<ArroundItem>();

    private String time;
    private String token;
    private String address;
    private String url;
    /**
     * Latest fix as "latitude,longitude", rebuilt in onLocationChanged and sent as the position
     * form field.
     */
    private String location;
    private String page;
    private String pageSize;
    /**
     * Search radius sent as text, in the units the spinner labels use; FilterSelectListener
     * replaces it with "500", "1000", "2000" or "5000".
     */
    private String distance = "2000";
    /**
     * Sort code 0 to 3 chosen by the prefer spinner; it stays 0 until a matching label is
     * selected.
     */
    private int order;
    private String position;

    /**
     * Bound to the thread that constructs the fragment, so handleMessage and posted runnables run
     * there rather than on the network callback thread; message code 3 marks a nearby-users
     * response and any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                Log.d("data", "_____________handleMessage________: ");
                // A null body is dropped, so no parse runs and the list keeps its previous
                // adapter.
                if (msg.obj != null) {
                    handleNearbyData(msg.obj.toString());
                }
            }
        }
    };

    /**
     * The first call always creates an instance whatever isNew says; later calls return the same
     * one unless isNew is true, which replaces it.
     */
    public static NearbyFragment getInstance(boolean isNew) {
        if (instance == null) {
            instance = new NearbyFragment();
        } else {
            if (isNew) {
                instance = new NearbyFragment();
            }
        }
        return instance;
    }

    /**
     * Needs rootView to be inflated already, which is why onCreateView calls it right after
     * inflating.
     */
    private void initViews() {
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollview);
        mapView = (MapView) rootView.findViewById(R.id.mapview);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.map_gridview);

        MyLayoutManager myLayoutManager = new MyLayoutManager(activity);
        recyclerView.setHasFixedSize(true);
        // With its own scrolling turned off the grid does not fight the enclosing
        // NestedScrollView, which scrolls map and list together.
        myLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(myLayoutManager);

        distanceSpinner = (Spinner) rootView.findViewById(R.id.distance);
        String[] distanceItems = getResources().getStringArray(R.array.distance);
        distanceAdapter = new SpinnerAdapter(activity, distanceItems);
        distanceSpinner.setAdapter(distanceAdapter);

        preferSpinner = (Spinner) rootView.findViewById(R.id.prefer);
        String[] preferItems = getResources().getStringArray(R.array.prefer);
        preferAdapter = new SpinnerAdapter(activity, preferItems);
        preferSpinner.setAdapter(preferAdapter);

        // Both spinners share one listener class; it tells them apart only by the selected label,
        // not by which spinner fired.
        distanceSpinner.setOnItemSelectedListener(new FilterSelectListener());
        preferSpinner.setOnItemSelectedListener(new FilterSelectListener());

    }

    /**
     * Always asks for the first page of ten results; the arguments are stored back into the fields
     * so the next fix or filter change reuses them.
     */
    private void requestNearby(String distance, int order, String position) {
        page = "1";
        pageSize = "10";
        this.distance = distance;
        this.order = order;
        this.position = position;
        // A fresh timestamp and the saved token are read on every call, so each request carries
        // the current values.
        time = TimeUtils.currentTimestamp();
        token = Preferences.getInstance(activity).getString("token");

        url = "https://api.example:8766/v1/user/nearbyUser";
        // The "" + prefix turns the int order and any other value into form text, for example
        // order 2 becomes "2".
        FormBody requestData = new FormBody.Builder()
                .add("page", "" + page)
                .add("page_size", pageSize)
                .add("distance", "" + this.distance)
                .add("order", "" + this.order)
                .add("position", "" + this.position)
                .add("time", time)
                .add("token", token)
                .build();
        postRequest(url, requestData);
    }

    private void postRequest(String url, FormBody requestData) {
        String data = requestData.toString();
        Log.d("xm", "OKHttpPost requestdata: " + data);
        // The callback does no UI work itself; both outcomes are handed to the handler before
        // anything on screen changes.
        OkHttpPoster.post(url, requestData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("xm", "OKHttpPost onFailure: " + call.toString());
                // A failed call leaves the current list as it is and only shows a message on the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toaster.showMessage("请求数据失败，请检查网络是否连接！");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("xm", "OKHttpPost onResponse call: " + call.toString());
                // The whole body is read here, on the callback's thread, and the status code is
                // not inspected, so whatever body arrives is passed on to be parsed.
                String result = response.body().string();

                // Code 3 is the value handleMessage checks; the body travels as the message
                // object.
                Message message = new Message();
                message.what = 3;
                message.obj = result;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * mapView.onCreate must already have run, since onCreateView calls it just before this; the
     * null check keeps the map from being set up twice.
     */
    private void initMap() {
        if (map == null) {
            map = mapView.getMap();
            configMap();
        }
    }

    /**
     * A new task is started for every response, because an AsyncTask can be executed only once.
     */
    private void handleNearbyData(String data) {
        Log.d("data", "----------------handleArroundData---------------");
        NearbyTask nearbyTask = new NearbyTask();
        String[] params = new String[1];
        params[0] = data;

        nearbyTask.execute(params);

    }

    /**
     * The location source is set before my-location is enabled, so once enabling makes the map
     * call activate, this fragment is the one that supplies fixes.
     */
    private void configMap() {
        map.setLocationSource(this);            // 设置定位监听
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        // Starting zoom only; each fix later zooms to 17.
        map.moveCamera(CameraUpdateFactory.zoomTo(14));
        map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        map.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式

        map.setTrafficEnabled(true);

        map.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
    }

    /**
     * Returns an empty list when "data" is an empty array, and also when the text is not JSON or
     * "data" is missing, because the outer catch swallows the error. If an element fails halfway
     * through, the items already added are still returned. For example
     * {"data":[{"member_id":5,"nickname":"a"}]} gives one item with memberId 5, nickname "a", 0
     * for the absent int keys and null for the absent string keys.
     */
    public List<ArroundItem> parseNearbyUsers(String data) {
        List<ArroundItem> mDataList = new ArrayList<ArroundItem>();
        try {
            Log.d("data", "----------------handleArroundData---------------");
            JSONObject mainObject = JSON.parseObject(data);
            JSONArray resultArray = mainObject.getJSONArray("data");
            if (resultArray.isEmpty() || resultArray.equals("")) {
                return mDataList;
            }
            mDataList.clear();
            Log.d("data", "dyna data:" + resultArray.toString());
            for (int i = 0; i < resultArray.size(); i++) {
                JSONObject object = (JSONObject) resultArray.get(i);
                ArroundItem item = new ArroundItem();
                item.setMemberId(object.getIntValue("member_id"));
                item.setNickname(object.getString("nickname"));
                item.setAvatarUrl(object.getString("avatar"));
                // The cover URL is taken from the "address" key.
                item.setCoverUrl(object.getString("address"));
                item.setDistance(object.getString("distance"));
                item.setFsCount(object.getIntValue("fansCount"));
                item.setVip(object.getIntValue("is_vip"));

                item.setNearMe(object.getString("nearme"));
                item.setDsCount(object.getIntValue("rewardCount"));
                item.setStore(object.getString("store"));
                item.setStoreName(object.getString("storename"));
                item.setStoreAddressMore(object.getString("storeaddressmore"));
                item.setStoreAddress(object.getString("storeaddress"));
                item.setCutPrice(object.getString("storeprice"));

                // "dynamiclist" may hold either an array or a single object
                try {
                    // The field is fetched as text and parsed again, so both an embedded array and
                    // an embedded object can be told apart by type.
                    Object obj = JSON.parse(object.getString("dynamiclist"));
                    if (obj instanceof JSONArray) {
                        Log.d("data", "handleArroundData: array");
                        item.setPictures((JSONArray) obj);
                        // Setting the other field to null leaves exactly one of pictures and
                        // pictureObject holding data after a successful parse.
                        item.setPictureObject(null);
                    } else if (obj instanceof JSONObject) {
                        Log.d("data", "handleArroundData: object");
                        item.setPictureObject((JSONObject) obj);
                        item.setPictures(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("data", "object or array :exception:" + e);
                }
                mDataList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("data", "exception:" + e.toString());
        }
        return mDataList;
    }

    /**
     * Declared with a raw AsyncTask type: doInBackground parses on a worker thread, and
     * onPostExecute runs on the main thread to swap in a new adapter each time instead of updating
     * the old one.
     */
    class NearbyTask extends AsyncTask {

        protected List<ArroundItem> parseData(String... strings) {
            return parseNearbyUsers(strings[0]);
        }

        protected void showResult(List<ArroundItem> arrounds) {
            super.onPostExecute(arrounds);
            ArroundAdapter arroundAdapter = new ArroundAdapter(activity, arrounds);
            recyclerView.setAdapter(arroundAdapter);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast works because handleNearbyData passes a String[] to execute, and that array
            // itself becomes the varargs array.
            return parseData((String[]) objects);

        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((List<ArroundItem>) o);
        }
    }

    /**
     * The map calls this when my-location is enabled; if a client already exists, only the
     * listener is replaced.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        this.listener = listener;
        if (locationClient == null) {

            locationClient = new AMapLocationClient(activity);
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //高精度定位模式
            // Address lookup is needed because onLocationChanged builds the address text from the
            // fix.
            locationOption.setNeedAddress(true);
            // Fixes keep coming every 20000 ms, that is every 20 seconds, and each successful fix
            // sends a new nearby request.
            locationOption.setOnceLocation(false);
            locationOption.setWifiActiveScan(true);
            // Mock locations are not accepted.
            locationOption.setMockEnable(false);
            locationOption.setInterval(20000);
            locationClient.setLocationOption(locationOption);

            locationClient.setLocationListener(this);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener and stopping the client together keeps onLocationChanged from
        // forwarding to a null listener.
        listener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the value stored in onAttach with the same host activity, so the dialog
        // helper below has a context.
        activity = getActivity();
        toaster = new DialogHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: initViews finds mapView, mapView.onCreate must run before initMap
        // asks it for the map, and initMap then registers the location source.
        rootView = inflater.inflate(R.layout.fragment_arroud, container, false);

        initViews();
        mapView.onCreate(savedInstanceState);
        initMap();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets this run even when onPause or onDestroyView has already released the
        // client.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        mapView.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务。
        locationClient = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client is released when the view goes away, so a recreated view starts locating
        // again only when activate runs.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        mapView.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务。
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 means a valid fix; any other code is only logged and sends no
        // request.
        if (aMapLocation != null) {
            Log.d("data", "onLocationChanged: ");
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                int locationType = aMapLocation.getLocationType();
                double lat = aMapLocation.getLatitude();
                double lng = aMapLocation.getLongitude();
                float accuracy = aMapLocation.getAccuracy();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                String time = df.format(date);
                String address = aMapLocation.getAddress();
                String country = aMapLocation.getCountry();
                String province = aMapLocation.getProvince();
                String city = aMapLocation.getCity();
                String district = aMapLocation.getDistrict();
                String street = aMapLocation.getStreet();
                String streetNumber = aMapLocation.getStreetNum();
                String cityCode = aMapLocation.getCityCode();
                String adCode = aMapLocation.getAdCode();
                String aoiName = aMapLocation.getAoiName();

                // For example, latitude 39.9 and longitude 116.4 give "39.9,116.4".
                location = new StringBuffer().append(aMapLocation.getLatitude() + ","
                        + aMapLocation.getLongitude()).toString();
                // Zooms to 17 and then recentres on the fix, so every update snaps the camera back
                // to the device.
                map.moveCamera(CameraUpdateFactory.zoomTo(17));
                map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                // Hands the fix to the map so it can show the position; listener is set at this
                // point because fixes only arrive between activate and deactivate.
                listener.onLocationChanged(aMapLocation);
                // The parts are joined with no separators, country first and street number last.
                this.address = new StringBuffer().append(aMapLocation.getCountry() +
                        aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict() +
                        aMapLocation.getStreet() + aMapLocation.getStreetNum()).toString();
                Log.d("data", "onLocationChanged: locationAddress:" + this.address);
                // Uses the stored distance and order, so a filter chosen earlier still applies to
                // requests made by later fixes.
                requestNearby(distance, order, location);
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Does nothing.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates while paused; no fixes, and so no requests, arrive until activate
        // runs again.
        deactivate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the map view can save its own state alongside the fragment's.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Maps the selected label to a request value by exact text match against the resource arrays;
     * a label that matches nothing leaves the field unchanged. For example, picking "1000米" sets
     * distance to "1000", keeps order as it was, and sends a request with both.
     */
    class FilterSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            System.out.println("选中了:" + i);
            String selected = adapterView.getItemAtPosition(i).toString();
            Log.d("data", "onItemSelected: selected:" + selected);
            // Only the distance labels match here; a prefer-spinner label falls through and leaves
            // distance as it was.
            if (selected.equals("2000米")) {
                distance = "2000";
            } else if (selected.equals("500米")) {
                distance = "500";
            } else if (selected.equals("1000米")) {
                distance = "1000";
            } else if (selected.equals("2000米")) {
                distance = "2000";
            } else if (selected.equals("5000米")) {
                distance = "5000";
            }

            // Codes 0 to 3 follow the order of these branches; a distance label matches none of
            // them and keeps the current order.
            if (selected.equals("推荐排序")) {
                order = 0;
            } else if (selected.equals("距离优先")) {
                order = 1;
            } else if (selected.equals("低价优先")) {
                order = 2;
            } else if (selected.equals("高价优先")) {
                order = 3;
            }
            // Reuses the position from the last fix rather than waiting for a new one.
            requestNearby(distance, order, location);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

}
