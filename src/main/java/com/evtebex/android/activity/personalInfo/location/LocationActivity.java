/*
 * Lets the user set a location and address and posts it to the server. Tapping the position icon
 * shows a progress message and starts a one-shot AMap fix. onLocationChanged then fills the city,
 * district and address fields and stores the latitude and longitude, which saveLocation needs
 * before it sends anything. Saving form-encodes the fields with a timestamp and the stored token
 * and posts them. The response goes as a Message to resultHandler, which shows the outcome and
 * finishes the activity on success.
 */
package com.evtebex.android.activity.personalInfo.location;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LocationActivity extends BaseActivity implements AMapLocationListener {
    private Activity activity;
    private TextView cityView;
    private EditText areaEdit;
    private EditText addressEdit;
    private Button saveButton;
    private DialogHelper loadingDialog;
    private ImageView positionImage;
    private ImageView areaImage;
    private String city;
    private String district;
    /**
     * These are boxed so that null can mean no fix yet. They are set only in onLocationChanged and
     * sent unencoded by saveLocation.
     */
    private Double latitude;
    private Double longitude;
    //定位客户端
    private AMapLocationClient locationClient = null;
    //定位参数
    private AMapLocationClientOption locationOption = null;

    private void bindViews() {
        cityView = (TextView) findViewById(R.id.et_input_city);
        areaEdit = (EditText) findViewById(R.id.et_input_area);
        addressEdit = (EditText) findViewById(R.id.et_input_address);
        positionImage = (ImageView) findViewById(R.id.img_position);
        areaImage = (ImageView) findViewById(R.id.img_area);
        saveButton = (Button) findViewById(R.id.btn_save_sign);

        // One listener serves all three views and dispatches on view id; the area icon falls to
        // the default branch.
        saveButton.setOnClickListener(cityClickListener);
        positionImage.setOnClickListener(cityClickListener);
        areaImage.setOnClickListener(cityClickListener);
    }

    private void saveLocation() {
        String area = areaEdit.getText().toString();
        String city = cityView.getText().toString();
        String storeaddressmore = addressEdit.getText().toString();
        // Text from getText().toString() is never null, so this check holds back saving until
        // onLocationChanged has set latitude and longitude.
        if (area == null || city == null || latitude == null || longitude == null || storeaddressmore == null) {
            loadingDialog.showMessage("请填写信息！");
        } else {
            Preferences.getInstance(activity).getInt("member_id");
            String time = TimeUtils.currentTimestamp();
            String token = Preferences.getInstance(activity).getString("token");

            // The body is made of key=value pairs. Text fields go through encodeParam, while the
            // Double coordinates are appended as Java prints them, e.g. 39.9 becomes "39.9".
            String content = "area=" + encodeParam(area)
                    + "&city=" + encodeParam(city)
                    + "&position_lat_U=" + latitude
                    + "&position_lng_U=" + longitude
                    + "&storeaddressmore=" + encodeParam(storeaddressmore)
                    + "&time=" + encodeParam(time)
                    + "&token=" + encodeParam(token);

            // The callback hands its outcome to resultHandler as message.what 1 or 2, so the
            // messages and finish() run on the handler's thread. A response whose success flag is
            // false sends no message at all.
            HttpPoster.post("https://api.example:8766/v1/user/updateSite", content, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    if (result.success) {
                        Message message = new Message();
                        message.what = 1;
                        resultHandler.sendMessage(message);
                    }

                }

                @Override
                public void onFailure(String message) {
                    Message message1 = new Message();
                    message1.what = 2;
                    resultHandler.sendMessage(message1);
                    // This text is shown here directly, and resultHandler shows it again when it
                    // handles what 2.
                    loadingDialog.showMessage("修改失败！");
                }
            });
        }
    }

    /**
     * Percent-encodes a form value as UTF-8. A null value becomes the text "null" through
     * String.valueOf. The fallback returns the raw text, although every Java runtime supports
     * UTF-8.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so it handles
     * messages on the main looper. A what of 1 shows success and closes the screen; anything else
     * shows failure.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int result = msg.what;
            if (result == 1) {
                loadingDialog.showMessage("修改成功！");
                finish();
            } else {
                loadingDialog.showMessage("修改失败！");
            }
        }
    };

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("位置");

        titleBar.setLeftIconClickListener(finishClickListener);

    }

    /**
     * Requests a single high-accuracy fix, which is delivered to onLocationChanged because this
     * activity is registered as the listener.
     */
    public void initLocation() {
        Log.d("xm", "initLocation: ");
        //初始化定位
        locationClient = new AMapLocationClient(this);
        //实例化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //设置定位一次
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }


    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    finish();
                    break;
            }
        }
    };
    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position icon, or the city field's id, starts locating, and the save button
            // posts. Any other id does nothing.
            switch (v.getId()) {
                case R.id.et_input_city:
                case R.id.img_position:
                    Log.d("xm", "onClick:img_city ");
                    // This progress message stays up until onLocationChanged dismisses it on a
                    // non-null result.
                    loadingDialog.showMessage("正在定位...");
                    initLocation();
                    break;
                case R.id.btn_save_sign:
                    saveLocation();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        activity = this;
        // The dialog is created before bindViews wires up listeners that use it.
        loadingDialog = new DialogHelper(activity);
        initTitleBar();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the client so that no fix reaches a destroyed screen. The
        // client is null if locating was never started.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null result is ignored, which leaves the progress message on screen.
        if (amapLocation != null) {
            loadingDialog.dismiss();
            // Any non-zero error code counts as failure and leaves the earlier fields and
            // coordinates unchanged.
            if (amapLocation.getErrorCode() != 0) {
                loadingDialog.showMessage("定位失败！");
                return;
            }
            latitude = amapLocation.getLatitude();
            longitude = amapLocation.getLongitude();
            String address = amapLocation.getAddress();
            city = amapLocation.getCity();
            district = amapLocation.getDistrict();
            String street = amapLocation.getStreet();
            String streetNum = amapLocation.getStreetNum();
            cityView.setText(city);
            areaEdit.setText(district);
            // The address joins city, district, street and number with no separators; a null part
            // shows as "null" through string concatenation.
            addressEdit.setText(city + district + street + streetNum);
            Log.d("xm", "onLocationChanged:latitude: " + latitude);
            Log.d("xm", "onLocationChanged:longitude: " + longitude);
            Log.d("xm", "onLocationChanged:address: " + address);
            Log.d("xm", "onLocationChanged:city: " + city);
            Log.d("xm", "onLocationChanged:district: " + district);
            Log.d("xm", "onLocationChanged:street: " + street);
            Log.d("xm", "onLocationChanged:streatnum: " + streetNum);
        }
    }

}
