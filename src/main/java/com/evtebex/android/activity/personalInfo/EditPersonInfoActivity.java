/*
 * Shows a member's profile from intent extras and routes each tapped row to an editor screen, a
 * popup, a date picker or the city picker. It sends sex, city and avatar changes to the server.
 * onCreate reads the extras and the app mode before bindViews and fillViews run, because both
 * depend on those fields. Avatar changes arrive two ways, and both end in uploadAvatar and then
 * updateAvatar. Camera and crop results come through onActivityResult, using the photoUri,
 * cameraFile and pickType that the photo popup's callback stored. Picked gallery files come as a
 * broadcast handled by PersonInfoReceiver, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.evtebex.android.activity.personalInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.choosedate.widget.CustomDatePicker;
import com.evtebex.android.activity.personalInfo.detail.DianpuDetailActivity;
import com.evtebex.android.activity.personalInfo.generatecode.CodeActivity;
import com.evtebex.android.activity.personalInfo.location.LocationActivity;
import com.evtebex.android.activity.personalInfo.nickname.NicknameEditActivity;
import com.evtebex.android.activity.personalInfo.popwindow.PhotoPopWindow;
import com.evtebex.android.activity.personalInfo.popwindow.SexPopWindow;
import com.evtebex.android.activity.personalInfo.popwindow.Type;
import com.evtebex.android.activity.personalInfo.price.PriceActivity;
import com.evtebex.android.activity.personalInfo.rest.RestActivity;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.upload.FileUploader;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.entity.TimeUtils;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zaaach.citypicker.CityPickerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EditPersonInfoActivity extends BaseActivity {

    /**
     * Always this activity; used to build intents, dialogs and preference lookups.
     */
    private Activity context;
    /**
     * Shared by every navigation branch and overwritten on each tap, so it only ever holds the
     * last intent started.
     */
    private Intent intent;

    /**
     * One row per profile field; all twelve share itemClickListener, which dispatches on the view
     * id.
     */
    private RelativeLayout headLayout ,codeLayout,nicknameLayout,signLayout,birthdayLayout,sexLayout,
            cityLayout,professionLayout,locationLayout,detailLayout,priceLayout,restLayout;
    private CustomDatePicker datePicker;
    private CircleImageView avatarImage;
    private ImageView signRedDot, nicknameRedDot, sexRedDot, birthdayRedDot, cityRedDot, professionRedDot;
    private TextView signText, nicknameText, sexText, birthdayText,cityText,professionText,locationText,detailText,priceText,restText;
    private SexPopWindow sexPopup;
    private PhotoPopWindow avatarPopup;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private DialogHelper loadingDialog;
    /**
     * avatarPath stays null until a picture broadcast arrives, then holds the first picked file's
     * path; avatarUrl is the starting avatar from the extras.
     */
    private String avatarPath = null,avatarUrl;
    /**
     * Set through the photo popup callback and decoded and uploaded when a crop result arrives
     * with pickType CAMERA.
     */
    private File cameraFile;
    private PersonInfoReceiver picReceiver;

    private String nickname,sign, sex, birthday, city,profession,location,detail,price,rest,position;
    /**
     * Read from preferences key "appmode"; 0 hides the five shop rows in bindViews, and any other
     * value shows them.
     */
    private int appMode;
    /**
     * Defaults to 0 when the extra is missing; it is sent with the nickname and sign editors and
     * with the sex and city updates.
     */
    int memberId;
    /**
     * Replaced by the broadcast's "picfiles" extra when present; otherwise the previous list is
     * reused.
     */
    private ArrayList<File> pickedFiles=new ArrayList<>();
    private ArrayList<String> pickedPaths = new ArrayList<>();
    private Uri photoUri;
    /**
     * Set by the popup's onSourceSelected and read when request code 3 returns, to tell a gallery
     * crop (PHONE) from a camera shot (CAMERA).
     */
    private Type pickType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_info);

        context = this;
        memberId = getIntent().getIntExtra("member_id", 0);
        avatarUrl = getIntent().getStringExtra("avatar");
        nickname = getIntent().getStringExtra("nickname");
        sign = getIntent().getStringExtra("sign");
        // An extra of 1 gives the female label; any other value, including a missing extra
        // (default 0), gives the male label.
        sex = getResources().getString(getIntent().getIntExtra("sex", 0) == 1 ? R.string.text_sex_female : R.string.text_sex_male);
        birthday = getIntent().getStringExtra("birthday");
        city = getIntent().getStringExtra("city");
        position = getIntent().getStringExtra("position");
        // Must be read before bindViews, which uses it to decide row visibility.
        appMode= Preferences.getInstance(context).getInt("appmode");
        initTitleBar();
        bindViews();
        // Must come before fillViews, which calls imageLoader.displayImage with displayOptions.
        initImageLoader();
        fillViews();
        initEmpty();
        registerActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(picReceiver);
    }

    private void registerActionReceiver() {

        picReceiver = new PersonInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evtebex.edit.perfect,info");
        // On API 33 and later the RECEIVER_NOT_EXPORTED flag limits delivery to broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(picReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(picReceiver, filter, "com.evtebex.android.permission.PICTURE", null); // only pictures this app sends
        }
    }

    private class PersonInfoReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evtebex.edit.perfect,info")) {

                try {
                    // Throws when the first picked path cannot be opened; the exception is only
                    // printed, so the avatar view and upload stay untouched.
                    applyPickedPic(intent);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Also creates loadingDialog, which every later network callback uses, so this must run before
     * any upload or update.
     */
    private void fillViews() {
        loadingDialog = new DialogHelper(context);

        if (avatarUrl != null) {
            imageLoader.displayImage(avatarUrl, avatarImage, displayOptions);
        } else {
            imageLoader.displayImage("drawable://" + R.drawable.mrtx, avatarImage, displayOptions);
        }

        signText.setText(sign);
        nicknameText.setText(nickname);
        sexText.setText(sex);
        birthdayText.setText(birthday);
        cityText.setText(city);
        professionText.setText(profession);
        locationText.setText(location);
        detailText.setText(detail);
        priceText.setText(price);
        restText.setText(rest);

    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null)
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // One placeholder covers loading, empty URI and failure. Images are cached in memory and
        // on disk and rotated by their EXIF data. RGB_565 stores 2 bytes per pixel instead of 4,
        // halving bitmap memory.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_pic_white).showImageForEmptyUri(R.drawable.bg_pic_white).showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void initEmpty() {

    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.rela_personal_head:
                    showAvatarPopup();
                    break;

                case R.id.rela_personal_code:
                    onCodeClick();
                    break;

                case R.id.rela_personal_nickname:
                    intent = new Intent(context, NicknameEditActivity.class);
                    intent.putExtra("member_id", memberId);
                    // Editor screens get the member id and the current value under "key".
                    intent.putExtra("key", nickname);
                    startActivity(intent);
                    break;

                case R.id.rela_personal_sign:
                    intent = new Intent(context, SignActivity.class);
                    intent.putExtra("member_id", memberId);
                    intent.putExtra("key", sign);
                    startActivity(intent);
                    break;

                case R.id.rela_personal_sex:
                    showSexPopup();
                    break;

                case R.id.rela_personal_city:
                    Intent cintent = new Intent(context, CityPickerActivity.class);
                    // The picked city comes back to onActivityResult under request code 5.
                    startActivityForResult(cintent, 5);
                    break;

                case R.id.rela_personal_birthday:
                    // initBirthday first sets today's date, but fillViews then overwrites it with
                    // the birthday extra. With no extra the text is empty, so this branch shows
                    // the red dot and opens the picker at today.
                    birthday = birthdayText.getText().toString();
                    if (birthday.isEmpty()) {
                        birthdayRedDot.setVisibility(View.VISIBLE);
                        datePicker.show(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())); // with no birthday the picker starts at today
                    } else {
                        // The stored text is passed back to the picker, which limits choices to
                        // the range set in initBirthday.
                        datePicker.show(birthday);
                        birthdayRedDot.setVisibility(View.GONE);
                    }
                    break;

                case R.id.rela_personal_profession:
                    intent = new Intent(context, PositionActivity.class);
                    startActivity(intent);
                    break;

                case R.id.rela_personal_location:
                    intent = new Intent(context, LocationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rela_personal_detail:
                    intent = new Intent(context, DianpuDetailActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rela_personal_price:
                    intent = new Intent(context, PriceActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rela_personal_rest:
                    intent = new Intent(context, RestActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void bindViews() {

        headLayout = (RelativeLayout) findViewById(R.id.rela_personal_head);
        codeLayout = (RelativeLayout) findViewById(R.id.rela_personal_code);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rela_personal_nickname);
        signLayout = (RelativeLayout) findViewById(R.id.rela_personal_sign);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rela_personal_birthday);
        sexLayout = (RelativeLayout) findViewById(R.id.rela_personal_sex);
        cityLayout = (RelativeLayout) findViewById(R.id.rela_personal_city);
        professionLayout = (RelativeLayout) findViewById(R.id.rela_personal_profession);
        locationLayout = (RelativeLayout) findViewById(R.id.rela_personal_location);
        detailLayout = (RelativeLayout) findViewById(R.id.rela_personal_detail);
        priceLayout = (RelativeLayout) findViewById(R.id.rela_personal_price);
        restLayout = (RelativeLayout) findViewById(R.id.rela_personal_rest);
        if(appMode==0) {
            professionLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
            restLayout.setVisibility(View.GONE);
        }else{
            professionLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
            restLayout.setVisibility(View.VISIBLE);
        }
        signText = (TextView) findViewById(R.id.tv_personal_sign);
        nicknameText = (TextView) findViewById(R.id.tv_personal_nickname);
        sexText = (TextView) findViewById(R.id.tv_personal_sex);
        cityText = (TextView) findViewById(R.id.tv_personal_city);
        birthdayText = (TextView) findViewById(R.id.tv_personal_birthday);
        professionText = (TextView) findViewById(R.id.tv_personal_profession);
        locationText = (TextView) findViewById(R.id.tv_personal_location);
        detailText = (TextView) findViewById(R.id.tv_personal_detail);
        priceText = (TextView) findViewById(R.id.tv_personal_price);
        restText = (TextView) findViewById(R.id.tv_personal_rest);

        // Must run after birthdayText is bound. It also creates datePicker, which the birthday
        // branch of the click listener needs.
        initBirthday(birthdayText);

        avatarImage = (CircleImageView) findViewById(R.id.img_personal_head);
        signRedDot = (ImageView) findViewById(R.id.img_personal_sign_red);
        nicknameRedDot = (ImageView) findViewById(R.id.img_nickname_red);
        sexRedDot = (ImageView) findViewById(R.id.img_personal_sex_red);
        birthdayRedDot = (ImageView) findViewById(R.id.img_personal_birth_red);
        cityRedDot = (ImageView) findViewById(R.id.img_personal_city_red);
        professionRedDot = (ImageView) findViewById(R.id.img_personal_profession_red);

        headLayout.setOnClickListener(itemClickListener);
        codeLayout.setOnClickListener(itemClickListener);
        nicknameLayout.setOnClickListener(itemClickListener);
        signLayout.setOnClickListener(itemClickListener);
        birthdayLayout.setOnClickListener(itemClickListener);
        sexLayout.setOnClickListener(itemClickListener);
        cityLayout.setOnClickListener(itemClickListener);
        professionLayout.setOnClickListener(itemClickListener);
        locationLayout.setOnClickListener(itemClickListener);
        detailLayout.setOnClickListener(itemClickListener);
        priceLayout.setOnClickListener(itemClickListener);
        restLayout.setOnClickListener(itemClickListener);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("个人资料");
        // Both title icons share one listener, and that listener finishes the activity for any
        // view.
        titleBar.setLeftIconClickListener(backClickListener);
        titleBar.setRightIconClickListener(backClickListener);
    }

    private void onCodeClick() {
        intent = new Intent(context, CodeActivity.class);
        intent.putExtra("nickname", nickname);
        startActivity(intent);
    }

    private void showSexPopup() {
        // A new popup is built on every tap, anchored to the set_act_parent view.
        sexPopup = new SexPopWindow(context, this);
        sexPopup.togglePopup(findViewById(R.id.set_act_parent));
    }

    private void initBirthday(final TextView tv) {
        String now;
        // The formatted form is "yyyy-MM-dd HH:mm". The full string is the picker's upper bound,
        // while split(" ")[0] keeps only the date part before the space for display.
        now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        tv.setText(now.split(" ")[0]);

        // 可选范围：2010-01-01 至当前时间
        datePicker = new CustomDatePicker(this, new CustomDatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelected(String datetime) {
                // The picker returns date and time; only the part before the first space is shown.
                tv.setText(datetime.split(" ")[0]);
            }
        }, "2010-01-01 00:00", now);
        datePicker.setShowTime(false);
        datePicker.setLoop(false);
    }

    private void showAvatarPopup() {
        Preferences.getInstance(context).putString("activity", "editpersoninfo"); // 相册按它送回图片，从店铺详情返回后要重新写
        avatarPopup = new PhotoPopWindow(context, this);
        avatarPopup.togglePopup(findViewById(R.id.set_act_parent));
        // The callback only stores values; the work happens later in onActivityResult when the
        // matching request code returns.
        avatarPopup.setCallback(new PhotoPopWindow.PhotoCallback() {
            @Override
            public void onPhotoReady(Uri photoUri, File cameraFile) {
                EditPersonInfoActivity.this.photoUri = photoUri;
                EditPersonInfoActivity.this.cameraFile = cameraFile;
            }

            @Override
            public void onSourceSelected(Type type) {
                pickType = type;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("requestCode", "requestCode:" + requestCode + "type:" + pickType);
        Log.e("resultCode", "" + resultCode);

        // Request 1 with RESULT_OK crops the Uri saved by onPhotoReady to 300 by 300. Nothing
        // happens if no Uri was saved.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (photoUri != null) {
                Log.d("xm", "uploadPIc ImgUri: " + photoUri.toString());
                avatarPopup.cropPhoto(photoUri, 300, 300);
            }

        } else if (requestCode == 2) {
            Log.d("xm", "uploadPIc requestcode : " + requestCode);
            if (data != null) {
                Uri imgUri = data.getData();
                avatarPopup.cropPhoto(imgUri, 300, 300);
            }

        } else if (requestCode == 3 && resultCode == RESULT_OK) {

            Log.d("xm", "uploadPIc requestcode : " + requestCode);

            // For PHONE the cropped bitmap from the "data" extra is only shown in the avatar view;
            // no upload starts from this branch.
            if (pickType == Type.PHONE) {
                if (data != null) {
                    Log.d("xm", "uploadPIc data: " + data.toString());
                    Bundle extras = data.getExtras();
                    Bitmap photo = extras.get("data") != null ? (Bitmap) extras
                            .get("data") : null;
                    Log.d("xm", "uploadPIc data: " + extras.getParcelable("data"));
                    if (photo != null) {
                        avatarImage.setImageBitmap(photo);
                    }
                }
            } else if (pickType == Type.CAMERA) {

                Log.d("xm", "uploadPIc CAMERA: " + pickType);

                // For CAMERA the file written by the camera is shown, the popup closed, and the
                // same path uploaded.
                avatarImage.setImageBitmap(BitmapFactory.decodeFile(cameraFile.getPath()));
                avatarPopup.dismiss();
                uploadAvatar(cameraFile.getPath());
            }
        }

        // 城市选择返回
        if (requestCode == 5 && resultCode == RESULT_OK) {
            if (data != null) {
                String city = data.getStringExtra("picked_city");
                cityText.setText(city);
                final String time = TimeUtils.currentTimestamp();
                final String token = Preferences.getInstance(context).getString("token");
                HttpPoster.post("https://api.service.example:8766/v1/user/updateCity", "nickname=" + city + "&member_id=" + memberId + "&time=" + time + "&token=" + token, new ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResult ret) {
                        // The success message only appears when the server reports success; a
                        // failed request shows the failure message.
                        if (ret.success)
                            loadingDialog.showMessage("修改成功！");
                    }

                    @Override
                    public void onFailure(String message) {
                        loadingDialog.showMessage("修改失败！");
                    }
                });
            }
        } else if (requestCode == 4) {
            if (data != null) {
                sexRedDot.setVisibility(View.GONE);
                // "key" 0 shows male and 1 shows female. Any other value, such as 2, leaves the
                // text unchanged but is still posted as sex=2.
                int sexType = data.getIntExtra("key", 0);
                if (sexType == 0) {
                    Log.d("sex", "" + sexType);
                    sexText.setText(getResources().getText(R.string.text_sex_male).toString());
                } else if (sexType == 1) {
                    sexText.setText(getResources().getText(R.string.text_sex_female).toString());
                }
                final String time = TimeUtils.currentTimestamp();
                final String token = Preferences.getInstance(context).getString("token");
                HttpPoster.post("https://api.service.example:8766/v1/user/updateSex", "sex=" + sexType + "&member_id=" + memberId + "&time=" + time + "&token=" + token, new ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResult ret) {
                        if (ret.success)
                            loadingDialog.showMessage("修改成功！");
                    }

                    @Override
                    public void onFailure(String message) {
                        loadingDialog.showMessage("修改失败！");
                    }
                });
            }
        }
    }

    /**
     * Shows an uploading message and sends the file. On a non-null result, the JSON "data" field
     * is taken as the new avatar URL, shown with Glide, and passed to updateAvatar. A null result
     * is ignored.
     */
    private void uploadAvatar(final String path) {
        Log.d("xm", "uploadPIc: ");
        loadingDialog.showMessage("正在上传...");
        FileUploader.upload(context, path, "https://api.service.example:8766/v1/media/upload", new FileUploader.UploadListener() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    Log.d("xm", " head onPublishSuccess: ");
                    loadingDialog.dismiss();
                    loadingDialog.showMessage("上传成功！");
                    loadingDialog.dismiss();

                    JSONObject jobj = JSON.parseObject(result);
                    final String avatar = jobj.getString("data");
                    Glide.with(context).load(avatar).into(avatarImage);
                    updateAvatar(avatar);
                }
            }

            @Override
            public void onFailure(String msg) {

                loadingDialog.dismiss();
                loadingDialog.showMessage("上传失败！");
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(int percent) {

            }
        });
    }

    /**
     * Unlike the sex and city updates, this takes member_id from preferences rather than the
     * memberId field. Its success callback shows the success message without checking ret.success.
     */
    private void updateAvatar(final String avatar) {
        loadingDialog.showMessage("正在修改头像...");
        final String time = TimeUtils.currentTimestamp();
        final String token = Preferences.getInstance(context).getString("token");
        HttpPoster.post("https://api.service.example:8766/v1/user/updateAvatar", "avatar=" + avatar + "&member_id=" + Preferences.getInstance(context).getInt("member_id") + "&time=" + time + "&token=" + token, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult ret) {
                loadingDialog.dismiss();
                loadingDialog.showMessage("修改成功！");
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(String message) {
                loadingDialog.dismiss();
                loadingDialog.showMessage("修改失败！");
                loadingDialog.dismiss();
            }
        });
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    finish();
                    break;
            }
        }
    };

    /**
     * Runs on each picture broadcast. A missing "picfiles" extra reuses the previous list, an
     * empty list returns with nothing changed, and only the first file is used. For example, three
     * picked files give avatarPath the first one's path. A null intent resets the avatar view to a
     * bundled image.
     */
    private void applyPickedPic(Intent intentReceiver) throws FileNotFoundException {

        if (intentReceiver != null) {
            Log.d("data", "initData: getbackdata getIntent() != null ");
            if (intentReceiver.hasExtra("picfiles")) {
                pickedFiles = (ArrayList<File>) intentReceiver.getSerializableExtra("picfiles");
            }
            pickedPaths.clear();
            for (int i = 0; i < pickedFiles.size(); i++) {
                pickedPaths.add(pickedFiles.get(i).getPath());
            }
            if (pickedPaths.isEmpty()) {
                return;
            }
            avatarPath = pickedPaths.get(0);

            // The FileInputStream constructor throws before any view change if the path cannot be
            // opened, which is why the method declares FileNotFoundException.
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(avatarPath));
            avatarImage.setImageBitmap(bitmap);
            avatarPopup.dismiss();
            uploadAvatar(avatarPath);

        } else {
            Log.d("data", "initData:receiver intent() == null ");
            avatarImage.setImageResource(R.drawable.headp_pimt);
        }
    }
}
