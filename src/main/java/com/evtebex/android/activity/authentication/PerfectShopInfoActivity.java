/*
 * Collects a shop's name, city, area, address, price and up to six shop photos, then submits them
 * with profile data carried in from the previous screen. Photos arrive through a broadcast
 * receiver or onActivityResult and are routed by the currently selected slot into showPicture.
 * showPicture records each photo's local path both in a per-slot field and in the shared picPaths
 * list. Pressing finish starts a strict callback chain: uploadAvatar, then uploadPictures, then
 * saveShopInfo, then setMemberState, and finally switchIdentity, which stores the returned session
 * in preferences and opens the main page. Location results fill the city, area and address fields
 * and supply the coordinates that are posted with the form.
 */
package com.evtebex.android.activity.authentication;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.MainpageActivity;
import com.evtebex.android.activity.personalInfo.popwindow.PhotoPopWindow;
import com.evtebex.android.activity.personalInfo.popwindow.Type;
import com.evtebex.android.activity.set.RegisterInfo;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.upload.FileUploader;
import com.evtebex.android.util.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Owns the location client and the picture receiver; both are created here and released in
 * onDestroy.
 */
public class PerfectShopInfoActivity extends Activity implements AMapLocationListener {
    /**
     * Set to this in onCreate and used as the Context for preferences, dialogs, uploads and
     * popups.
     */
    private Activity activity;
    private PictureReceiver pictureReceiver;
    /**
     * Stays null until a storefront photo is shown; saveShopInfo refuses to submit while it is
     * null.
     */
    private String outPicPath;
    private String inPicPath;
    /**
     * Starts as an empty string rather than null, so the first picPaths.remove(addPicPath) in slot
     * 3 matches nothing.
     */
    private String addPicPath = "";
    private Preferences prefs;
    private RegisterInfo shopInfo;
    private DialogHelper loadingDialog;
    private PhotoPopWindow avatarPopup;
    private Uri photoUri;
    private File cameraFile;
    private Type pickType;
    /**
     * Local paths of every shown photo, one entry per filled slot. Re-picking a slot removes that
     * slot's old path before adding the new one, so the order follows when each slot was last
     * picked, not the slot number.
     */
    private ArrayList<String> picPaths = new ArrayList<>();
    /**
     * Server URL of the uploaded avatar; set in uploadAvatar before uploadPictures runs and posted
     * as-is by saveShopInfo.
     */
    private String avatarUrl;
    /**
     * Comma-joined server URLs of the uploaded photos, built in uploadPictures and passed to
     * saveShopInfo.
     */
    private String uploadedPicUrls = "";
    /**
     * Read from preferences in onCreate and sent as member_id by setMemberState.
     */
    private int memberId;
    private int appMode;
    private int isWorker;
    private int workerMemberId;
    private EditText shopNameInput;
    private TextView cityText;
    private EditText areaInput;
    private EditText addressInput;
    private EditText priceInput;
    private Button outPicBtn;
    private Button inPicBtn;
    private Button addPicBtn;
    private ImageView outPicView;
    private ImageView inPicView;
    private ImageView addPicView;
    private ImageView pic4View;
    private Button addPic11Btn;
    private ImageView pic5View;
    private Button addPic22Btn;
    private ImageView pic6View;
    private Button addPic33Btn;
    private RelativeLayout pic4Layout;
    private RelativeLayout pic5Layout;
    private RelativeLayout pic6Layout;
    private RelativeLayout addPicLayout;

    private ImageView positionIcon;
    private ImageView areaIcon;

    private Button finishBtn;
    //1:outpic,2:inpic,3:addpic,4:addpic4,5:addpic5,6:addpic6
    private int currentPicSlot = 1;
    /**
     * Fixed slot numbers for the first three photos; they must match the cases in showPicture.
     * Slots 4 to 6 are set as literals in the click listener.
     */
    private int outPicSlot = 1;
    private int inPicSlot = 2;
    private int addPicSlot = 3;
    private String pic4Path;
    private String pic5Path;
    private String pic6Path;

    private String cityName;
    private String district;
    /**
     * Boxed, so it stays null until a location arrives; string concatenation in saveShopInfo then
     * posts the text "null".
     */
    private Double latitude;
    private Double longitude;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    /**
     * Every click ends in finish(). For the left icon it also injects a back key press from a
     * background thread. The right icon only finishes.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_leftIco:
                    // Instrumentation's synchronous key injection waits for the UI to process the
                    // event, so it runs on its own thread instead of the main thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            //模拟返回键功能 获取Instrumentation
                            try {
                                Instrumentation inst = new Instrumentation();
                                //调用Instrumnetation的sendKeyDownUpSync函数 使用模拟按键事件
                                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                            } catch (Exception e) {
                                Log.e("xm", "Exception when sendKeyDownUpSync");
                            }
                        }
                    }).start();
                    break;
            }
            // Runs for every id, not only the left icon, because it sits outside the switch.
            finish();

        }
    };
    /**
     * Routes clicks to one of three actions: start a location request, select a photo slot and
     * open the picker, or begin the submit chain. An image, its add button and, for slots 4 to 6,
     * the surrounding layout all lead to the same slot.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_position:
                case R.id.et_input_city:
                    Log.d("xm", "onClick:img_city ");
                    // The dialog stays up until onLocationChanged dismisses it.
                    loadingDialog.showMessage("正在定位...");
                    startLocation();
                    break;
                case R.id.img_area:
                    Log.d("xm", "onClick:img_area ");
                    break;

                case R.id.img_mendian:
                case R.id.btn_add_shop_outpic:
                    // The slot must be set before the picker opens, because the picked photo is
                    // later placed by reading currentPicSlot.
                    currentPicSlot = outPicSlot;
                    openPicturePicker();
                    break;

                case R.id.img_diannei:
                case R.id.btn_add_shop_inpic:
                    currentPicSlot = inPicSlot;
                    openPicturePicker();
                    break;

                case R.id.img_add:
                case R.id.btn_add_shoppic:
                    currentPicSlot = addPicSlot;
                    openPicturePicker();
                    break;
                case R.id.relativeLayout11:
                case R.id.img_add11:
                case R.id.btn_add_shoppic11:
                    currentPicSlot = 4;
                    openPicturePicker();
                    break;
                case R.id.relativeLayout22:
                case R.id.img_add22:
                case R.id.btn_add_shoppic22:
                    currentPicSlot = 5;
                    openPicturePicker();
                    break;
                case R.id.relativeLayout33:
                case R.id.img_add33:
                case R.id.btn_add_shoppic33:
                    currentPicSlot = 6;
                    openPicturePicker();
                    break;
                case R.id.btn_finish:
                    loadingDialog.showMessage("正在提交信息...");
                    // Starts the upload chain. Every later step runs from the previous step's
                    // success callback, so the loading dialog is dismissed only on final success
                    // or failure.
                    String avatarPath = shopInfo.getAvatarPath().toString();
                    if (avatarPath != null) {
                        uploadAvatar(avatarPath);
                    }
                    break;
            }
        }
    };

    /**
     * Handles what == 1, whose obj is the setMemberState response text, by passing it to
     * switchIdentity. setMemberState calls handleMessage directly rather than posting the message,
     * so it runs on the thread that delivers the HTTP callback.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String data = msg.obj.toString();
                switchIdentity(data);
            }
        }
    };

    /**
     * Posts the new app mode with the member id, a timestamp and the stored token. On success the
     * response message goes through messageHandler to switchIdentity; failures are ignored.
     */
    private void setMemberState(int appmode) {
        String time = TimeUtils.currentTimestamp();
        String token = Preferences.getInstance(activity).getString("token");
        // 向服务器发起一个请求
        String params = "appmode=" + appmode + "&member_id=" + memberId + "&time=" + time + "&token=" + token;
        HttpPoster.post("https://api.example:8766/v1/user/setMemberState", params, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result.message;
                messageHandler.handleMessage(msg);
            }

            @Override
            public void onFailure(String e) {
            }
        });

    }

    /**
     * Each case follows the same steps: swap the slot's path in picPaths, decode the file and
     * display it, then hide the slot's add button. Slots 3, 4 and 5 also reveal the next layout,
     * so slots open one at a time. Example: picking slot 1 twice with paths A and then B runs
     * remove(null) and add A, then remove(A) and add B, leaving [B]. Any slot number outside 1 to
     * 6 does nothing.
     */
    private void showPicture(int slot, String picPath) {
        Bitmap bitmap = null;
        switch (slot) {
            case 1://门面
                try {
                    Log.d("xm", "getbackdata:case: SHOPOUTPIC1");
                    Log.d("xm", "getbackdata:case: pic_url" + picPath);
                    picPaths.remove(outPicPath);
                    outPicPath = picPath;
                    picPaths.add(outPicPath);
                    // The path is already recorded before decoding, so if the file cannot be
                    // opened, picPaths and outPicPath still hold the new path.
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(outPicPath));
                    outPicBtn.setVisibility(View.GONE);
                    outPicView.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 2://店内
                try {
                    Log.d("xm", "getbackdata:case: SHOPOUTPIC2");
                    Log.d("xm", "getbackdata:case: pic_url:" + picPath);
                    picPaths.remove(inPicPath);
                    inPicPath = picPath;
                    picPaths.add(inPicPath);
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(inPicPath));
                    inPicBtn.setVisibility(View.GONE);
                    inPicView.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 3://其他
                try {
                    Log.d("xm", "getbackdata:case: SHOPADD3");
                    Log.d("xm", "getbackdata:case: pic_url:" + picPath);
                    picPaths.remove(addPicPath);
                    addPicPath = picPath;
                    picPaths.add(addPicPath);
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(addPicPath));
                    addPicBtn.setVisibility(View.GONE);
                    addPicView.setImageBitmap(bitmap);
                    // Filling slot 3 is what first makes slot 4 visible.
                    pic4Layout.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 4://其他
                try {
                    Log.d("xm", "getbackdata:case: 4");
                    Log.d("xm", "getbackdata:case: pic_url:" + picPath);
                    picPaths.remove(pic4Path);
                    pic4Path = picPath;
                    picPaths.add(pic4Path);
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(pic4Path));
                    addPic11Btn.setVisibility(View.GONE);
                    pic4View.setImageBitmap(bitmap);
                    pic5Layout.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 5://其他
                try {
                    Log.d("xm", "getbackdata:case: SHOPADD5");
                    Log.d("xm", "getbackdata:case: pic_url:" + picPath);
                    picPaths.remove(pic5Path);
                    pic5Path = picPath;
                    picPaths.add(pic5Path);
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(pic5Path));
                    addPic22Btn.setVisibility(View.GONE);
                    pic5View.setImageBitmap(bitmap);
                    pic6Layout.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 6://其他
                try {
                    Log.d("xm", "getbackdata:case: SHOPADD6");
                    Log.d("xm", "getbackdata:case: pic_url" + picPath);
                    picPaths.remove(pic6Path);
                    pic6Path = picPath;
                    picPaths.add(pic6Path);
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(pic6Path));
                    addPic33Btn.setVisibility(View.GONE);
                    pic6View.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reads the "picfiles" extra, a serialized list of File objects, and converts it to paths.
     * Only the first path is shown, in the current slot, and then the picker popup is closed.
     */
    private void loadPicturesFromIntent(Intent data) throws FileNotFoundException {
        ArrayList<File> files = new ArrayList<>();
        ArrayList<String> pathList = new ArrayList<>();
        if (pathList != null) {
            pathList.clear();
        }
        if (data != null) {
            Log.d("xm", "initData: getbackdata getIntent() != null ");
            if (data.hasExtra("picfiles")) {
                files = (ArrayList<File>) data.getSerializableExtra("picfiles");
            }
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i).getPath();
                pathList.add(path);
            }
            Log.d("xm", "getbackdata:case: ADD" + currentPicSlot);
            showPicture(currentPicSlot, pathList.get(0));

            // Closes the popup created by the most recent openPicturePicker call.
            avatarPopup.dismiss();

        } else {
            Log.d("data", "initData:receiver intent() == null ");
        }

    }

    /**
     * Gathers profile values from shopInfo and the shop fields from the inputs, then submits them
     * only if every required field and both storefront and interior photos are present. pictures
     * is null when no photo was uploaded. On success it moves on to setMemberState(1).
     */
    private void saveShopInfo(String pictures) {
        String nickname = shopInfo.getNickname().toString();
        String signature = shopInfo.getSign().toString();
        String skillType = shopInfo.getCareer().toString();
        String restday = shopInfo.getRestDay().toString();
        String price = priceInput.getText().toString();
        String shopname = shopNameInput.getText().toString();
        String city = cityText.getText().toString();
        String area = areaInput.getText().toString();
        String address = addressInput.getText().toString();
        // Read again from preferences under the same key that filled memberId in onCreate.
        int member_id = Preferences.getInstance(activity).getInt("member_id");
        String time = TimeUtils.currentTimestamp();
        String token = prefs.getString("token");

        // Text fields count as present when non-empty. The photo checks need pictures plus both
        // outPicPath and inPicPath to be non-null.
        if (!shopname.isEmpty() && !city.isEmpty() && !area.isEmpty() && !price.isEmpty() && !address.isEmpty() && pictures != null && outPicPath != null && inPicPath != null) {
            // Free-text values go through encodeParam. avatarUrl, skillType, rest and the joined
            // picture URLs are appended as they are. The area input is sent as storeaddress and
            // the detailed address as storeaddressmore, while progress and sex are fixed at 0.
            String params = "avatar=" + avatarUrl + "&nickname=" + encodeParam(nickname) + "&sign=" + encodeParam(signature) + "&skillType=" + skillType + "&rest=" + restday + "&storename=" + encodeParam(shopname) + "&storeaddress=" + encodeParam(area)
                    + "&storeaddressmore=" + encodeParam(address) + "&position_lat_U=" + latitude + "&position_lng_U=" + longitude + "&price=" + encodeParam(price) + "&member_id=" + member_id + "&progress=0" + "&city=" + encodeParam(city)
                    + "&sex=0&storepic=" + pictures + "&time=" + time + "&token=" + token;
            // the token is left out of the log
            Log.d("xm", "saveInfo: paramd:" + params.substring(0, params.lastIndexOf("&token=")));
            HttpPoster.post("https://api.example:8766/v1/user/updateUserAuthInfo", params, new ResponseCallback() {

                @Override
                public void onSuccess(ApiResult result) {
                    Log.d("xm", "logininfo.data:" + result.message);
                    loadingDialog.dismiss();
                    // Submission succeeded, so the member state is switched to app mode 1. Its
                    // response drives the identity switch and navigation.
                    setMemberState(1);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("xm", "logininfo.data: e :" + message);
                    loadingDialog.dismiss();
                    loadingDialog.showMessage("认证失败");
                }
            });
        } else {
            // The text checks report only the first empty field. The photo checks run separately
            // afterwards, so one failed submit can show two messages.
            loadingDialog.dismiss();
            if (shopname.isEmpty()) {
                loadingDialog.showMessage("请填写店名");
            } else if (city.isEmpty()) {
                loadingDialog.showMessage("请选择城市");
            } else if (area.isEmpty()) {
                loadingDialog.showMessage("请选择区域");
            } else if (price.isEmpty()) {
                loadingDialog.showMessage("请填写价格");
            } else if (address.isEmpty()) {
                loadingDialog.showMessage("请填写详细地址");
            }
            if (outPicPath == null) {
                loadingDialog.showMessage("请选择门面照片");
            } else if (inPicPath == null) {
                loadingDialog.showMessage("请选择店内照片");
            }
        }

    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception cannot occur
     * in practice and is rethrown unchecked. Example: "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the RegisterInfo parcel passed in under "rzdata". It supplies the nickname, sign,
     * career, rest day and avatar path, so it must be loaded in onCreate before any submit.
     */
    private void loadShopInfoFromIntent() {
        shopInfo = getIntent().getParcelableExtra("rzdata");
        Log.d("xm", "getBackData: bean.getNickname: " + shopInfo.getNickname());
        Log.d("xm", "getBackData: bean.getsign: " + shopInfo.getSign());
    }

    /**
     * Uploads the avatar file, reads the "data" string of the JSON response as its URL, stores it
     * in avatarUrl and only then starts uploadPictures. A failure dismisses the dialog and shows
     * the failure message, which ends the chain.
     */
    private void uploadAvatar(String avatarPath) {
        Log.d("xm", "uploadavatar: mavatar:" + avatarPath);
        FileUploader.upload(activity, avatarPath, "https://api.example:8766/v1/media/upload", new FileUploader.UploadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String result) {
                Log.d("xm", "uploadavatar: result" + result);
                if (result != null) {
                    // The response must be a JSON object; its "data" field holds the uploaded
                    // file's URL.
                    String backpicurl = JSON.parseObject(result).getString("data");
                    Log.d("xm", "uploadavatar: backpicurl" + backpicurl);
                    avatarUrl = backpicurl;
                    uploadPictures();
                }
            }

            @Override
            public void onFailure(String e) {
                loadingDialog.dismiss();
                loadingDialog.showMessage("认证失败");
            }
        });
    }

    /**
     * Both icons share titleClickListener, which tells them apart by view id.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setRightIcon(R.drawable.qx);
        titleBar.setTitle("店铺信息");
        titleBar.setLeftIconClickListener(titleClickListener);
        titleBar.setRightIconClickListener(titleClickListener);
    }

    //switch identity
    private void switchIdentity(String data) {
        // the response carries the login token, so its body is not logged
        Log.d("data", "qiehuanshenfen backdata received");
        // Parses the member-state response. When its "data" object has entries, the returned
        // token, user type, ids, worker flag and app mode overwrite the stored session and islogin
        // is set to true. Whenever "data" is present, even empty, the main page opens and this
        // screen closes. Without it the user stays here.
        JSONObject response = JSON.parseObject(data);
        JSONObject userData = response.getJSONObject("data");
        if (userData != null) {
            if (userData.size() > 0) {
                String token = userData.getString("token");
                int usertype = userData.getIntValue("user_type");
                int iswoker = userData.getIntValue("is_worker");
                int newAppMode = userData.getIntValue("appmode");
                int newMemberId = userData.getIntValue("member_id");
                int newWorkerMemberId = userData.getIntValue("w_member_id");
                Log.d("xm", "qiehuan iswoker: " + iswoker);

                String mobile = userData.getString("member_mobile");
                prefs.putString("username", mobile);
                prefs.putString("token", token);
                prefs.putInt("user_type", usertype);
                prefs.putInt("member_id", newMemberId);
                prefs.putInt("w_member_id", newWorkerMemberId);
                prefs.putInt("is_worker", iswoker);
                prefs.putBoolean("islogin", true);
                prefs.putInt("appmode", newAppMode);

            }
            // Runs after the preferences are written, so the main page reads the new session
            // values.
            startActivity(new Intent(activity, MainpageActivity.class));
            finish();
        }
    }

    /**
     * Looks up every view; findViews must run before bindClickListeners, which uses these fields.
     * Layouts for slots 4 to 6 start hidden and are revealed one by one as the previous slot is
     * filled.
     */
    private void findViews() {
        shopNameInput = (EditText) findViewById(R.id.et_input_shop);
        cityText = (TextView) findViewById(R.id.et_input_city);
        areaInput = (EditText) findViewById(R.id.et_input_area);
        addressInput = (EditText) findViewById(R.id.et_input_address);
        priceInput = (EditText) findViewById(R.id.et_input_price);
        outPicBtn = (Button) findViewById(R.id.btn_add_shop_outpic);
        inPicBtn = (Button) findViewById(R.id.btn_add_shop_inpic);
        addPicBtn = (Button) findViewById(R.id.btn_add_shoppic);
        outPicView = (ImageView) findViewById(R.id.img_mendian);
        inPicView = (ImageView) findViewById(R.id.img_diannei);
        addPicView = (ImageView) findViewById(R.id.img_add);
        addPic11Btn = (Button) findViewById(R.id.btn_add_shoppic11);
        pic4View = (ImageView) findViewById(R.id.img_add11);
        addPic22Btn = (Button) findViewById(R.id.btn_add_shoppic22);
        pic5View = (ImageView) findViewById(R.id.img_add22);
        addPic33Btn = (Button) findViewById(R.id.btn_add_shoppic33);
        pic6View = (ImageView) findViewById(R.id.img_add33);
        addPicLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
        pic4Layout = (RelativeLayout) findViewById(R.id.relativeLayout11);
        pic5Layout = (RelativeLayout) findViewById(R.id.relativeLayout22);
        pic6Layout = (RelativeLayout) findViewById(R.id.relativeLayout33);
        pic4Layout.setVisibility(View.GONE);
        pic5Layout.setVisibility(View.GONE);
        pic6Layout.setVisibility(View.GONE);
        positionIcon = (ImageView) findViewById(R.id.img_position);
        areaIcon = (ImageView) findViewById(R.id.img_area);
        outPicBtn.setVisibility(View.VISIBLE);
        inPicBtn.setVisibility(View.VISIBLE);
        addPicBtn.setVisibility(View.VISIBLE);
        finishBtn = (Button) findViewById(R.id.btn_finish);
    }

    /**
     * Each registered view shares viewClickListener, which decides the action by view id.
     */
    private void bindClickListeners() {
        positionIcon.setOnClickListener(viewClickListener);
        areaIcon.setOnClickListener(viewClickListener);
        cityText.setOnClickListener(viewClickListener);
        areaInput.setOnClickListener(viewClickListener);
        outPicView.setOnClickListener(viewClickListener);
        inPicView.setOnClickListener(viewClickListener);
        addPicView.setOnClickListener(viewClickListener);
        addPicBtn.setOnClickListener(viewClickListener);
        inPicBtn.setOnClickListener(viewClickListener);
        outPicBtn.setOnClickListener(viewClickListener);
        addPicLayout.setOnClickListener(viewClickListener);
        pic4Layout.setOnClickListener(viewClickListener);
        pic5Layout.setOnClickListener(viewClickListener);
        pic6Layout.setOnClickListener(viewClickListener);
        finishBtn.setOnClickListener(viewClickListener);
    }

    /**
     * Starts one upload per recorded path. Each success adds the returned URL to listPicUrls, and
     * the callback that brings its count up to size joins the URLs with commas and calls
     * saveShopInfo. Example: three paths whose URLs arrive as u2, u1, u3 give "u2,u1,u3", because
     * the order follows callback arrival. With no paths, saveShopInfo gets null and its validation
     * fails.
     */
    private void uploadPictures() {
        int size = picPaths.size();
        if (size > 0) {
            // collects the uploaded urls of all pictures
            final ArrayList<String> listPicUrls = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Log.d("xm", "uploadPic: " + i + ",uploadphotos.get(i):" + picPaths.get(i));
                FileUploader.upload(activity, picPaths.get(i), "https://api.example:8766/v1/media/upload", new FileUploader.UploadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d("xm", "uploadPic: result" + result + ",size:" + size);
                        if (result != null) {
                            String backpicurl = JSON.parseObject(result).getString("data");
                            Log.d("xm", "uploadPic:backpicurl: " + backpicurl);
                            listPicUrls.add(backpicurl);
                            // Only the final success reaches here, so saveShopInfo runs at most
                            // once per batch; the others just add their URL.
                            if (listPicUrls.size() == size) {
                                if (size > 1) {
                                    for (int i = 0; i < listPicUrls.size(); i++) {
                                        if (i == 0) {
                                            uploadedPicUrls = listPicUrls.get(0);
                                        } else {
                                            uploadedPicUrls += "," + listPicUrls.get(i);
                                        }
                                    }
                                } else {
                                    // With a single photo the joined string is just that one URL.
                                    uploadedPicUrls = backpicurl;
                                }
                                saveShopInfo(uploadedPicUrls);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String e) {
                        loadingDialog.dismiss();
                        loadingDialog.showMessage("认证失败");
                    }
                });
            }
        } else {
            saveShopInfo(null);
        }
    }

    /**
     * Creates a fresh popup each time, anchored on the root layout. Its callback records the
     * camera output URI and file, and which source the user chose; onActivityResult reads these to
     * place the result.
     */
    private void openPicturePicker() {
        avatarPopup = new PhotoPopWindow(activity, this);
        avatarPopup.togglePopup(findViewById(R.id.set_act_parent));
        avatarPopup.setCallback(new PhotoPopWindow.PhotoCallback() {
            @Override
            public void onPhotoReady(Uri uri, File file) {
                photoUri = uri;
                cameraFile = file;
            }

            @Override
            public void onSourceSelected(Type type) {
                pickType = type;
            }
        });
    }

    /**
     * 注册图片接收者
     */
    private void registerPictureReceiver() {
        // Listens for the action that carries picked photos. From API 33 the receiver is
        // registered as not exported. On older versions a sender must hold the app's picture
        // permission.
        pictureReceiver = new PictureReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evtebex.perfectshopinfo.picture");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pictureReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pictureReceiver, intentFilter, "com.evtebex.android.permission.PICTURE", null); // only pictures this app sends
        }
    }

    /**
     * Builds a new client for each request. It asks for a single high-accuracy fix, using the
     * latest result, and delivers it to onLocationChanged on this activity.
     */
    public void startLocation() {
        Log.d("xm", "initLocation: ");
        //初始化定位
        locationClient = new AMapLocationClient(this);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        //设置定位回调监听
        locationClient.setLocationListener(this);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(2000);
        locationOption.setOnceLocation(true);

        //获取一次定位结果
        locationOption.setOnceLocationLatest(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //开启定位
        locationClient.startLocation();
    }

    /**
     * 处理从相册和拍照页面返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 with a camera URI hands that photo to the popup for a 300 by 300 crop. Request
        // 3 places a photo in the current slot: for the PHONE source it uses the returned data URI
        // as text, and for CAMERA it uses the file path recorded by the picker callback.
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("requestCode", "requestCode:" + requestCode + "type:" + pickType);
        Log.e("resultCode", resultCode + "");
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && photoUri != null) {
                    avatarPopup.cropPhoto(photoUri, 300, 300);
                }
                break;
            case 3:
                if (pickType == Type.PHONE) {
                    Uri pickedUri = data == null ? null : data.getData();
                    if (pickedUri != null) showPicture(currentPicSlot, pickedUri.toString());
                } else if (pickType == Type.CAMERA) {
                    String filePath = cameraFile.getPath();
                    showPicture(currentPicSlot, filePath);
                }
                break;
        }

        // Request 5 is checked outside the switch. It carries a chosen city as the "picked_city"
        // extra, which overwrites the city field.
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            String backData = data.getStringExtra("picked_city");

            Log.d("xm", "onActivityResult: " + backData);
            cityText.setText(backData);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: preferences are read before the session fields, the receiver is
        // registered before any picker can send photos, shopInfo is loaded before submit, and
        // views are found before listeners are bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_shop_info);
        activity = this;
        prefs = Preferences.getInstance(activity);

        isWorker = prefs.getInt("is_worker");
        appMode = prefs.getInt("appmode");
        workerMemberId = prefs.getInt("w_member_id");
        memberId = prefs.getInt("member_id");
        // Records under the "activity" key that this screen is the current one.
        prefs.putString("activity", "perfectshopinfo");
        loadingDialog = new DialogHelper(activity);
        registerPictureReceiver();
        loadShopInfoFromIntent();
        initTitleBar();
        findViews();
        bindClickListeners();

    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and startLocation set up. The location client exists only if a
        // location was requested, hence the null check. The receiver is always registered in
        // onCreate, so it is always unregistered here.
        super.onDestroy();
        if (null != locationClient) {
            locationClient.unRegisterLocationListener(this);
            locationClient = null;
        }
        unregisterReceiver(pictureReceiver);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fills the form from the fix and keeps the latitude and longitude for submission. The
        // address field joins city, district, street and number with no separators; for example X,
        // Y, Z and 1 become "XYZ1". Any non-null result dismisses the locating dialog.
        if (aMapLocation != null) {
            loadingDialog.dismiss();
            //可在其中解析amapLocation获取相应内容。
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            String address = aMapLocation.getAddress();
            cityName = aMapLocation.getCity();
            //获取区
            district = aMapLocation.getDistrict();
            String road = aMapLocation.getStreet();
            String streetnum = aMapLocation.getStreetNum();
            cityText.setText(cityName);
            areaInput.setText(district);
            addressInput.setText(cityName + district + road + streetnum);
            Log.d("xm", "onLocationChanged:latitude: " + latitude);
            Log.d("xm", "onLocationChanged:longitude: " + longitude);
            Log.d("xm", "onLocationChanged:address: " + address);
            Log.d("xm", "onLocationChanged:city: " + cityName);
            Log.d("xm", "onLocationChanged:district: " + district);
            Log.d("xm", "onLocationChanged:street: " + road);
            Log.d("xm", "onLocationChanged:streatnum: " + streetnum);
        }
    }


    /**
     * Handles only the picture action registered above and passes the intent to
     * loadPicturesFromIntent; a FileNotFoundException there is only logged.
     */
    private class PictureReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evtebex.perfectshopinfo.picture")) {
                try {
                    loadPicturesFromIntent(intent);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
