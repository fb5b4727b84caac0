/*
 * Collects up to six shop photos, each in a numbered slot, plus a shop name, then uploads the
 * photos and submits the name with the resulting URLs. A click records the target slot in
 * currentSlot and opens PhotoPopWindow. A picked image comes back either as a broadcast handled by
 * InfoReceiver or through onActivityResult, and both routes call setPicture with currentSlot.
 * setPicture keeps selectedPaths at one path per filled slot and reveals the next extra slot. The
 * finish button uploads every selected path at once, joins the returned URLs with commas and
 * passes them to saveShopInfo, which posts the form.
 */
package com.evtebex.android.activity.personalInfo.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.popwindow.PhotoPopWindow;
import com.evtebex.android.activity.personalInfo.popwindow.Type;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.upload.FileUploader;
import com.evtebex.android.util.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DianpuDetailActivity extends BaseActivity {

    /**
     * Set by the popup callback. For the camera source, onActivityResult crops cameraUri and reads
     * cameraFile's path.
     */
    private File cameraFile; //拍照文件 File - Uri  -- 自定义弹出层
    private Uri cameraUri;

    private DialogHelper loadingDialog;
    private Preferences preferences;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private DianpuDetailActivity.InfoReceiver infoReceiver; //返回的图片

    /**
     * These start as empty strings, so the first remove in setPicture finds nothing in
     * selectedPaths.
     */
    private String outerPicPath = ""; //返回的图片路径
    private String innerPicPath = "";
    private String addPicPath = "";

    /**
     * Slot of the most recent click. Every returned image is placed by this value, so it must be
     * set before the popup opens. Values 1 to 6 match the cases in setPicture.
     */
    private int currentSlot = 1;
    private int outerSlot = 1;
    private int innerSlot = 2;
    private int addSlot = 3;

    private Activity activity;
    /**
     * Comma-joined URLs of the last completed upload batch, built once every upload has succeeded.
     */
    private String uploadedUrls = "";
    /**
     * Paths of the images currently shown, at most one per slot, in the order they were set. This
     * is the list the finish button uploads.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * The source the user chose in the popup; onActivityResult uses it to decide where the image
     * path comes from.
     */
    private Type pickType;
    private PhotoPopWindow photoPopup;

    //三个事件按钮
    private Button outerPicButton;
    private Button innerPicButton;
    private Button addPicButton;
    //完成
    private Button finishButton;

    //显示图片
    private ImageView outerShopImage;
    private ImageView innerShopImage;
    private ImageView addImage3;

    //额外的按钮和图片
    private Button addButton4;
    private ImageView addImage4;
    /**
     * picPath4 to picPath6 start as null, so the first remove for slots 4 to 6 finds nothing.
     */
    private String picPath4;

    private Button addButton5;
    private ImageView addImage5;
    private String picPath5;

    private Button addButton6;
    private ImageView addImage6;
    private String picPath6;

    //布局文件 relativelayout
    private RelativeLayout addLayout3;
    private RelativeLayout addLayout4;
    private RelativeLayout addLayout5;
    private RelativeLayout addLayout6;
    //店铺名称
    private EditText shopNameInput;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each slot's button and image, and for slots 4 to 6 its layout, map to the same slot
            // number, so tapping an image that is already filled replaces it.
            switch (v.getId()) {
                case R.id.btn_add_shop_outpic:
                case R.id.img_mendian:
                    currentSlot = outerSlot;
                    showPhotoPopup();
                    break;
                case R.id.btn_add_shop_inpic:
                case R.id.img_diannei:
                    currentSlot = innerSlot;
                    showPhotoPopup();
                    break;
                case R.id.btn_add_shoppic:
                case R.id.img_add:
                    currentSlot = addSlot;
                    showPhotoPopup();
                    break;
                case R.id.relativeLayout11:
                case R.id.btn_add_shoppic11:
                case R.id.img_add11:
                    currentSlot = 4;
                    showPhotoPopup();
                    break;
                case R.id.relativeLayout22:
                case R.id.btn_add_shoppic22:
                case R.id.img_add22:
                    currentSlot = 5;
                    showPhotoPopup();
                    break;
                case R.id.relativeLayout33:
                case R.id.btn_add_shoppic33:
                case R.id.img_add33:
                    currentSlot = 6;
                    showPhotoPopup();
                    break;
                case R.id.btn_finish:
                    // The dialog stays up until it is dismissed by saveShopInfo's callbacks, by an
                    // upload failure, or because no photo is selected.
                    loadingDialog.showMessage("正在提交信息...");
                    uploadPictures();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dianpu_detail);
        activity = this;
        loadingDialog = new DialogHelper(activity); //初始化加载提示框
        preferences = new Preferences(activity);
        preferences.putString("activity", "dianpudetail");

        // Registered before any popup can open, so a picture broadcast always has a receiver.
        registerPicReceiver(); //注册图片接收器
        initTitleBar(); //init 上方ActionBar
        bindViews(); //初始化其他控件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPicReceiver in onCreate; otherwise the registration would outlive the
        // destroyed activity.
        unregisterReceiver(infoReceiver);
    }

    /**
     * 保存信息
     */
    private void saveShopInfo(String storepic) {
        String storename = shopNameInput.getText().toString();
        String time = TimeUtils.currentTimestamp();
        String token = preferences.getString("token");
        if (storename == null || storepic == null) {
            return;
        }
        // Only the shop name is percent-encoded, since it is free text that may contain & or =.
        // The picture list, time and token are appended as they are.
        String params = "storename=" + encodeParam(storename) + "&storepic=" + storepic + "&time=" + time + "&token=" + token;
        Log.d("xm", "saveInfo: paramd:" + "storename=" + storename + "&storepic=" + storepic + "&time=" + time);
        String url = "https://api.shop.example:8766/v1/user/updateShopInfo";
        // Both callbacks close the loading dialog, and a failure then shows an error message
        // through the same helper.
        HttpPoster.post(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                Log.d("xm", "logininfo.data:" + result.message);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(String e) {
                Log.d("xm", "logininfo.data: e :" + e);
                loadingDialog.dismiss();
                loadingDialog.showMessage("认证失败");
            }
        });

    }

    private static String encodeParam(String value) {
        try {
            // Every Java platform must support UTF-8, so the checked exception is not expected and
            // is rethrown unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    //上传多张照片
    private void uploadPictures() {
        // Each callback captures size as the number of successes needed before saving.
        int size = selectedPaths.size();
        if (size > 0) {
            // Shared by all upload callbacks. Uploads start together, so URLs are appended in the
            // order they finish, not in selectedPaths order.
            final ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Each path gets its own upload request, started without waiting for the previous
                // one.
                Log.d("xm", "uploadPic: " + i + ",uploadphotos.get(i):" + selectedPaths.get(i));
                //开始上传
                FileUploader.upload(activity, selectedPaths.get(i), "https://api.shop.example:8766/v1/media/upload", new FileUploader.UploadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d("xm", "uploadPic: result" + result + ",size:" + size);
                        if (result != null) {
                            // The response body is JSON whose data field holds the uploaded file's
                            // URL.
                            JSONObject obj = JSON.parseObject(result);
                            final String url = obj.getString("data");
                            Log.d("xm", "uploadPic:backpicurl: " + url);
                            urls.add(url);
                            // Only the callback that brings the count up to size joins and saves.
                            // A failed or null result adds no URL, so the count stays short and no
                            // save is made. Three uploads finishing as a, b, c give a,b,c.
                            if (urls.size() == size) {
                                if (size > 1) {
                                    for (int i = 0; i < urls.size(); i++) {
                                        if (i == 0) {
                                            uploadedUrls = urls.get(0);
                                        } else {
                                            uploadedUrls = uploadedUrls + "," + urls.get(i);
                                        }
                                    }
                                } else {
                                    uploadedUrls = url;
                                }
                                saveShopInfo(uploadedUrls);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // A single failure closes the dialog and shows a message; the other
                        // uploads keep running.
                        loadingDialog.dismiss();
                        loadingDialog.showMessage("上传失败！");
                    }
                });
            }
        } else {
            loadingDialog.dismiss();
            loadingDialog.showMessage("请选择店铺照片");
        }
    }

    /**
     * 根据位置设置对应的图片
     *
     * @param slot    图片位置
     * @param picPath 图片路径
     */
    private void setPicture(int slot, String picPath) {
        // Each case follows the same order: drop the slot's previous path, store and append the
        // new one, then decode the file into a bitmap and swap the add button for the image. The
        // path is recorded before decoding, so a missing file still leaves it in selectedPaths
        // while the image is unchanged.
        try {
            switch (slot) {
                case 1:
                    Log.d("xm", "getbackdata:case: SHOPOUTPIC1");
                    Log.d("xm", "getbackdata:case: pic_url" + picPath);
                    selectedPaths.remove(outerPicPath); //换图时去掉这一格原来的图
                    outerPicPath = picPath;
                    selectedPaths.add(outerPicPath);
                    Bitmap bt = BitmapFactory.decodeStream(new FileInputStream(outerPicPath));
                    outerPicButton.setVisibility(View.GONE);
                    outerShopImage.setImageBitmap(bt);
                    break;
                case 2:
                    Log.d("xm", "getbackdata:case: SHOPOUTPIC2");
                    Log.d("xm", "getbackdata:case: pic_url:" + picPath);
                    selectedPaths.remove(innerPicPath);
                    innerPicPath = picPath;
                    selectedPaths.add(innerPicPath);
                    Bitmap bt1 = BitmapFactory.decodeStream(new FileInputStream(innerPicPath));
                    innerPicButton.setVisibility(View.GONE);
                    innerShopImage.setImageBitmap(bt1);
                    break;
                case 3:
                    Log.d("xm", "getbackdata:case: SHOPADD3");
                    Log.d("xm", "getbackdata:case: pic_url:" + picPath);
                    selectedPaths.remove(addPicPath);
                    addPicPath = picPath;
                    selectedPaths.add(addPicPath);
                    Bitmap bt2 = BitmapFactory.decodeStream(new FileInputStream(addPicPath));
                    addPicButton.setVisibility(View.GONE);
                    addImage3.setImageBitmap(bt2);
                    // Filling slot 3 reveals slot 4's layout, 4 reveals 5 and 5 reveals 6, so the
                    // extra slots appear one at a time. Slot 6 reveals nothing further.
                    addLayout4.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    Log.d("xm", "getbackdata:case: 4");
                    Log.d("xm", "getbackdata:case: pic_url:" + picPath);
                    selectedPaths.remove(picPath4);
                    picPath4 = picPath;
                    selectedPaths.add(picPath4);
                    Bitmap bt3 = BitmapFactory.decodeStream(new FileInputStream(picPath4));
                    addButton4.setVisibility(View.GONE);
                    addImage4.setImageBitmap(bt3);
                    addLayout5.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    Log.d("xm", "getbackdata:case: SHOPADD5");
                    Log.d("xm", "getbackdata:case: pic_url:" + picPath);
                    selectedPaths.remove(picPath5);
                    picPath5 = picPath;
                    selectedPaths.add(picPath5);
                    Bitmap bt4 = BitmapFactory.decodeStream(new FileInputStream(picPath5));
                    addButton5.setVisibility(View.GONE);
                    addImage5.setImageBitmap(bt4);
                    addLayout6.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    Log.d("xm", "getbackdata:case: SHOPADD6");
                    Log.d("xm", "getbackdata:case: pic_url" + picPath);
                    selectedPaths.remove(picPath6);
                    picPath6 = picPath;
                    selectedPaths.add(picPath6);
                    Bitmap bt5 = BitmapFactory.decodeStream(new FileInputStream(picPath6));
                    addButton6.setVisibility(View.GONE);
                    addImage6.setImageBitmap(bt5);
                    break;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片广播接收器
     */
    private class InfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with this exact action string are handled; any other action is
            // ignored.
            if (intent.getAction().equals("com.evtebex.dianpu.detail,info")) {
                //图片管理那边返回来的取出图片路径
                handlePickedFiles(intent);
            }
        }
    }

    private void handlePickedFiles(Intent intent) {
        ArrayList<File> files = new ArrayList<>();
        ArrayList<String> pathList = new ArrayList<>();
        if (pathList != null) {
            pathList.clear();
        }
        if (intent != null) {
            Log.d("xm", "initData: getbackdata getIntent() != null ");
            if ((intent.hasExtra("picfiles"))) {
                // The sender passes an ArrayList of File as a Serializable extra. When the extra
                // is absent, the list stays empty.
                files = (ArrayList<File>) intent.getSerializableExtra("picfiles");
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                pathList.add(file.getPath());
            }
            Log.d("xm", "getbackdata:case: ADD" + currentSlot);
            // Only the first returned file is used, and it goes into the slot recorded when the
            // popup was opened.
            setPicture(currentSlot, pathList.get(0));
            photoPopup.dismiss();
        } else {
            Log.d("data", "initData:receiver intent() == null ");
        }
    }

    //广播接收器
    private void registerPicReceiver() {
        infoReceiver = new InfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evtebex.dianpu.detail,info");
        // With a permission string, the system delivers only broadcasts whose sender holds that
        // permission.
        registerReceiver(infoReceiver, filter, "com.evtebex.android.permission.PICTURE", null); // only pictures this app sends
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        shopNameInput = (EditText) findViewById(R.id.et_input_shop);
        //三个按钮
        outerPicButton = (Button) findViewById(R.id.btn_add_shop_outpic);
        innerPicButton = (Button) findViewById(R.id.btn_add_shop_inpic);
        addPicButton = (Button) findViewById(R.id.btn_add_shoppic);

        //图片显示
        outerShopImage = (ImageView) findViewById(R.id.img_mendian);
        innerShopImage = (ImageView) findViewById(R.id.img_diannei);
        addImage3 = (ImageView) findViewById(R.id.img_add);

        //额外按钮、图片
        addButton4 = (Button) findViewById(R.id.btn_add_shoppic11);
        addImage4 = (ImageView) findViewById(R.id.img_add11);

        addButton5 = (Button) findViewById(R.id.btn_add_shoppic22);
        addImage5 = (ImageView) findViewById(R.id.img_add22);

        addButton6 = (Button) findViewById(R.id.btn_add_shoppic33);
        addImage6 = (ImageView) findViewById(R.id.img_add33);

        //额外 布局
        addLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        addLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout11);
        addLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout22);
        addLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout33);

        //设置后面的布局不显示
        addLayout4.setVisibility(View.GONE);
        addLayout5.setVisibility(View.GONE);
        addLayout6.setVisibility(View.GONE);

        outerPicButton.setVisibility(View.VISIBLE);
        innerPicButton.setVisibility(View.VISIBLE);
        addPicButton.setVisibility(View.VISIBLE);

        finishButton = (Button) findViewById(R.id.btn_finish);

        //三个按钮，点击显示 相片选择、拍照
        outerShopImage.setOnClickListener(clickListener);
        innerShopImage.setOnClickListener(clickListener);
        addImage3.setOnClickListener(clickListener);

        addPicButton.setOnClickListener(clickListener);
        innerPicButton.setOnClickListener(clickListener);
        outerPicButton.setOnClickListener(clickListener);
        addButton4.setOnClickListener(clickListener);
        addButton5.setOnClickListener(clickListener);
        addButton6.setOnClickListener(clickListener);

        addLayout3.setOnClickListener(clickListener);
        addLayout4.setOnClickListener(clickListener);
        addLayout5.setOnClickListener(clickListener);
        addLayout6.setOnClickListener(clickListener);

        finishButton.setOnClickListener(clickListener);
    }

    /**
     * 自定义的popwindow
     */
    private void showPhotoPopup() {
        // A new popup is created on every tap, so photoPopup always refers to the one for the
        // current slot, which handlePickedFiles and onActivityResult then use. Its callback fills
        // cameraUri, cameraFile and pickType for onActivityResult to read when the result arrives.
        photoPopup = new PhotoPopWindow(activity, this);
        photoPopup.togglePopup(findViewById(R.id.set_act_parent));

        //回调函数
        photoPopup.setCallback(new PhotoPopWindow.PhotoCallback() {
            @Override
            public void onPhotoReady(Uri uri, File file) {
                cameraUri = uri;
                cameraFile = file;
            }

            @Override
            public void onSourceSelected(Type type) {
                pickType = type;
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("店铺详情");
        titleBar.setLeftIconClickListener(backListener);
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click closes the screen, whatever the view id.
            switch (v.getId()) {
                default:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", "requestCode:" + requestCode + "type:" + pickType);
        Log.e("resultCode", resultCode + "");
        // For request code 1, a successful result with a recorded cameraUri is passed to the
        // popup's cropPhoto at 300 × 300.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (cameraUri != null) {
                photoPopup.cropPhoto(cameraUri, 300, 300);
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // For request code 3, the image path depends on the source chosen earlier: the
            // returned data URI's path for PHONE, or the recorded cameraFile for CAMERA. Any other
            // pickType leaves the slot unchanged.
            if (pickType == Type.PHONE) {
                Uri uri = data.getData();
                setPicture(currentSlot, uri.getPath());
            } else if (pickType == Type.CAMERA) {
                //如果是拍照的，有外部路径，只需要加载外部路径的图片
                String path = cameraFile.getPath();
                setPicture(currentSlot, path);
            }
        }
    }
}
