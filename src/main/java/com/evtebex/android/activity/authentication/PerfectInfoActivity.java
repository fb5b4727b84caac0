/*
 * Collects a new user's profile before shop setup: an avatar image, a nickname, a short
 * introduction, one of six career buttons, and a rest day taken from five weekday check boxes or
 * three radio options. Click and check listeners only update shared fields (career, selectedDay,
 * previousDay, picturePath) and restyle buttons. Nothing is sent until submit validates those
 * fields, packs them into a RegisterInfo and starts PerfectShopInfoActivity. The avatar path
 * arrives by two routes: a picture broadcast carrying picked files, or onActivityResult after the
 * PhotoPopWindow callback has recorded the source type and camera file.
 */
package com.evtebex.android.activity.authentication;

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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.popwindow.PhotoPopWindow;
import com.evtebex.android.activity.personalInfo.popwindow.Type;
import com.evtebex.android.activity.set.RegisterInfo;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.util.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PerfectInfoActivity extends AppCompatActivity {
    private CircleImageView avatarView;
    private EditText nicknameInput;
    private EditText signInput;
    private Button hairdressButton;
    private Button hairdressingButton;
    private Button aisleButton;
    private Button beauticianButton;
    private Button manicuristButton;
    private Button otherButton;
    /**
     * Indexes 0 to 4 hold Monday to Friday in bindViews order. previousDay stores these indexes,
     * and submit writes them into the rest-day string.
     */
    private CheckBox[] dayBoxes = new CheckBox[5];
    private RadioGroup radioGroup;
    private RadioButton outgoingButton;
    private RadioButton holidayButton;
    private RadioButton studyButton;
    private Button nextButton;

    //业务变量
    private int career = 0;
    private int canSelect = 0;
    private boolean dayEnabled = true;
    private boolean pending = false;
    /**
     * 0 means no rest day has been picked yet. Weekday boxes set 1 to 5 and the radio options set
     * 6 to 8. submit only checks that it is nonzero and builds the value it sends from the
     * widgets' checked states instead.
     */
    private int selectedDay = 0;

    /**
     * Replaced wholesale by the "picfiles" extra of a picture broadcast. picturePaths is rebuilt
     * from it on each broadcast, and only its first entry is used.
     */
    private ArrayList<File> pictureFiles = new ArrayList<>();
    private ArrayList<String> picturePaths = new ArrayList<>();

    //选中头像的本地路径
    private String picturePath = null;

    // 1000 表示还没有选过工作日
    private int previousDay = 1000;

    //选择头像
    private PhotoPopWindow avatarPopWindow;
    /**
     * Set by the PhotoPopWindow callback when the user picks a source. For request code 3,
     * onActivityResult reads it to choose between decoding gallery data and reading photoFile.
     */
    private Type pickType;
    private Uri photoUri;
    /**
     * Camera output file reported through onPhotoReady. Its path becomes picturePath once a camera
     * result comes back.
     */
    private File photoFile;

    private Activity activity;
    private PerfectInfoActivity.PictureReceiver pictureReceiver;

    private DialogHelper toast;

    /**
     * Shared by all five weekday boxes: maps each box id to selectedDay 1 to 5 and to array index
     * 0 to 4, then lets updateDayCheckBox restyle. updateDayCheckBox and resetDayButtons call
     * setChecked, and setChecked fires this listener again for every box whose state changes. So
     * one tap can run this method several times, rewriting selectedDay and previousDay along the
     * way.
     */
    private CompoundButton.OnCheckedChangeListener dayCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.btn_Mon:
                    Log.d("xm", "onCheckedChanged: btn_Mon");
                    selectedDay = 1;
                    updateDayCheckBox(previousDay, 0, isChecked);
                    break;
                case R.id.btn_Tue:
                    selectedDay = 2;
                    updateDayCheckBox(previousDay, 1, isChecked);
                    break;
                case R.id.btn_wed:
                    selectedDay = 3;
                    updateDayCheckBox(previousDay, 2, isChecked);
                    break;
                case R.id.btn_tur:
                    selectedDay = 4;
                    updateDayCheckBox(previousDay, 3, isChecked);
                    break;
                case R.id.btn_fri:
                    selectedDay = 5;
                    updateDayCheckBox(previousDay, 4, isChecked);
                    break;
                default:
                    break;
            }
            Log.d("canselect",  "canselect = "+canSelect);
        }
    };

    /**
     * Handles the three non-weekday options. Each one unchecks and unstyles all weekday boxes and
     * unstyles all radio buttons through resetDayButtons, then styles the chosen button. The group
     * keeps its own checked state, which submit consults only when no weekday box is checked.
     */
    private RadioGroup.OnCheckedChangeListener radioCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A cleared group reports -1 here and falls through to default, so nothing changes.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.btn_outgoing:
                    selectedDay = 6;
                    dayEnabled = false;
                    resetDayButtons();
                    outgoingButton.setBackgroundResource(R.drawable.btn_press);
                    outgoingButton.setTextColor(getResources().getColor(R.color.colorBg));
                    break;
                case R.id.btn_holiday:
                    selectedDay = 7;
                    dayEnabled = false;
                    resetDayButtons();
                    holidayButton.setBackgroundResource(R.drawable.btn_press);
                    holidayButton.setTextColor(getResources().getColor(R.color.colorBg));
                    break;
                case R.id.btn_study:
                    selectedDay = 8;
                    dayEnabled = false;
                    resetDayButtons();
                    studyButton.setBackgroundResource(R.drawable.btn_press);
                    studyButton.setTextColor(getResources().getColor(R.color.colorBg));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies a check change to the weekday box at index, with prevIndex being the box last
     * recorded in previousDay. On check, if a day was already recorded, every weekday box and
     * radio button is reset, the box at prevIndex is checked and styled again, and then the new
     * box is checked and styled. On uncheck, only that box is cleared and unstyled. The 1000
     * sentinel skips the restore step on the first pick, since it is not a valid array index.
     */
    private void updateDayCheckBox(int prevIndex,int index, boolean checked){
        dayEnabled = true;
        Log.d("xm", "setCheckBoxBtnColor:mprebtn "+ prevIndex);
        Log.d("xm", "setCheckBoxBtnColor:pre "+ previousDay);
        Log.d("xm", "setCheckBoxBtnColor:btn "+ index);

        if (checked) {
            if (prevIndex != 1000) {
                resetDayButtons();
                dayBoxes[prevIndex].setChecked(true);
                dayBoxes[prevIndex].setBackgroundResource(R.drawable.btn_press);
                dayBoxes[prevIndex].setTextColor(getResources().getColor(R.color.colorBg));
            }
            dayBoxes[index].setChecked(true);
            dayBoxes[index].setBackgroundResource(R.drawable.btn_press);
            dayBoxes[index].setTextColor(getResources().getColor(R.color.colorBg));
            previousDay = index;
        }else{
            dayBoxes[index].setChecked(false);
            dayBoxes[index].setBackgroundResource(R.drawable.btn_normal);
            dayBoxes[index].setTextColor(getResources().getColor(R.color.colorBg6));
            if (previousDay != index){
                previousDay = index;
            }
        }
    }

    /**
     * Career buttons act as one choice: each tap resets all six to normal style, styles the tapped
     * one and records a code. The codes follow the switch, not screen order: hairdress 1, aisle 2,
     * beautician 3, hairdressing 4, manicurist 5, other 6. A value of 0 means none and blocks
     * submit.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_add_head:
                    showAvatarPopup();
                    break;

                case R.id.btn_hairdress:
                    resetJobButtons();
                    styleSelectedButton(hairdressButton);
                    career = 1;
                    break;

                case R.id.btn_aisle:
                    resetJobButtons();
                    styleSelectedButton(aisleButton);
                    career = 2;
                    break;

                case R.id.btn_beautician:
                    resetJobButtons();
                    styleSelectedButton(beauticianButton);
                    career = 3;
                    break;

                case R.id.btn_manicurist:
                    resetJobButtons();
                    styleSelectedButton(manicuristButton);
                    career = 5;
                    break;

                case R.id.btn_hairdressing:
                    resetJobButtons();
                    styleSelectedButton(hairdressingButton);
                    career = 4;
                    break;

                case R.id.btn_other:
                    resetJobButtons();
                    styleSelectedButton(otherButton);
                    career = 6;
                    break;

                case R.id.btn_perfect_next:
                    submit();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A missing image file throws after picturePath has already been set. The path therefore
     * changes while the shown image stays the same, and the exception is only printed.
     */
    private class PictureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evtebex.perfectinfo.picture")) {
                try {
                    showPickedPicture(intent);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void styleSelectedButton(Button button) {
        button.setBackgroundResource(R.drawable.btn_press);
        button.setTextColor(getResources().getColor(R.color.colorBg));
    }

    /**
     * Reads the "picfiles" extra, a serialized ArrayList of File, and uses only its first file.
     * That file's path becomes picturePath, its decoded bitmap is shown, and the photo popup
     * closes. Without the extra, the list from the previous broadcast is reused. An empty list
     * makes get(0) throw. The dismiss call needs avatarPopWindow, which only showAvatarPopup
     * creates.
     */
    private void showPickedPicture(Intent intent) throws FileNotFoundException {
        // Cleared first so paths never pile up across broadcasts.
        if(picturePaths != null) picturePaths.clear();

        if (intent != null) {
            Log.d("data", "initData: getbackdata getIntent() != null ");
            if (intent.hasExtra("picfiles")) {
                pictureFiles = (ArrayList<File>) intent.getSerializableExtra("picfiles");
            }

            for (int i = 0; i < pictureFiles.size(); i++) {
                picturePaths.add(pictureFiles.get(i).getPath());
            }
            picturePath = picturePaths.get(0);

            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(picturePath));

            avatarView.setImageBitmap(bitmap);
            avatarPopWindow.dismiss();
        } else {
            Log.d("data", "initData:receiver intent() == null ");
            avatarView.setImageResource(R.drawable.headp_pimt);
        }

    }

    /**
     * Listens for the picture action from onCreate until onDestroy, including while the activity
     * is in the background. On Android 13 and later the receiver is registered as not exported; on
     * earlier versions any sender must hold the named permission.
     */
    private void registerPictureReceiver() {
        pictureReceiver = new PerfectInfoActivity.PictureReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evtebex.perfectinfo.picture");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pictureReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pictureReceiver, filter, "com.evtebex.android.permission.PICTURE", null); // only pictures this app sends
        }
    }

    /**
     * Every view routed here finishes the activity without submitting; only the title bar's close
     * icon uses it.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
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
     * The TitleBar is built on this activity and not kept in a field; its close icon ends the
     * screen through closeClickListener.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setRightIcon(R.drawable.close_nav);
        titleBar.setTitle("完善资料");
        titleBar.setRightIconClickListener(closeClickListener);
    }

    /**
     * Must run before any reset or listener method, because they all use these fields.
     */
    private void bindViews() {
        avatarView = (CircleImageView) findViewById(R.id.img_add_head);
        nicknameInput = (EditText) findViewById(R.id.et_input_nickname);
        signInput = (EditText) findViewById(R.id.et_input_sign);
        hairdressButton = (Button) findViewById(R.id.btn_hairdress);
        hairdressingButton = (Button) findViewById(R.id.btn_hairdressing);
        aisleButton = (Button) findViewById(R.id.btn_aisle);
        beauticianButton = (Button) findViewById(R.id.btn_beautician);
        manicuristButton = (Button) findViewById(R.id.btn_manicurist);
        otherButton = (Button) findViewById(R.id.btn_other);
        dayBoxes[0] = (CheckBox) findViewById(R.id.btn_Mon);
        dayBoxes[1] = (CheckBox) findViewById(R.id.btn_Tue);
        dayBoxes[2] = (CheckBox) findViewById(R.id.btn_wed);
        dayBoxes[3] = (CheckBox) findViewById(R.id.btn_tur);
        dayBoxes[4] = (CheckBox) findViewById(R.id.btn_fri);
        radioGroup = (RadioGroup) findViewById(R.id.RadioGroup);
        outgoingButton = (RadioButton) findViewById(R.id.btn_outgoing);
        holidayButton = (RadioButton) findViewById(R.id.btn_holiday);
        studyButton = (RadioButton) findViewById(R.id.btn_study);
        nextButton = (Button) findViewById(R.id.btn_perfect_next);
    }

    private void bindListeners() {
        avatarView.setOnClickListener(clickListener);
        hairdressButton.setOnClickListener(clickListener);
        hairdressingButton.setOnClickListener(clickListener);
        aisleButton.setOnClickListener(clickListener);
        beauticianButton.setOnClickListener(clickListener);
        manicuristButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);
        dayBoxes[0].setOnCheckedChangeListener(dayCheckedListener);
        dayBoxes[1].setOnCheckedChangeListener(dayCheckedListener);
        dayBoxes[2].setOnCheckedChangeListener(dayCheckedListener);
        dayBoxes[3].setOnCheckedChangeListener(dayCheckedListener);
        dayBoxes[4].setOnCheckedChangeListener(dayCheckedListener);
        radioGroup.setOnCheckedChangeListener(radioCheckedListener);
        nextButton.setOnClickListener(clickListener);
    }

    /**
     * Returns every career button to normal text colour and background. It runs before styling a
     * tapped button, and once in onCreate so all buttons start unselected.
     */
    private void resetJobButtons() {
        hairdressButton.setTextColor(getResources().getColor(R.color.colorBg6));
        aisleButton.setTextColor(getResources().getColor(R.color.colorBg6));
        manicuristButton.setTextColor(getResources().getColor(R.color.colorBg6));
        aisleButton.setTextColor(getResources().getColor(R.color.colorBg6));
        beauticianButton.setTextColor(getResources().getColor(R.color.colorBg6));
        hairdressingButton.setTextColor(getResources().getColor(R.color.colorBg6));
        otherButton.setTextColor(getResources().getColor(R.color.colorBg6));

        hairdressButton.setBackgroundResource(R.drawable.btn_normal);
        manicuristButton.setBackgroundResource(R.drawable.btn_normal);
        aisleButton.setBackgroundResource(R.drawable.btn_normal);
        otherButton.setBackgroundResource(R.drawable.btn_normal);
        hairdressingButton.setBackgroundResource(R.drawable.btn_normal);
        beauticianButton.setBackgroundResource(R.drawable.btn_normal);
    }

    /**
     * Unchecks and unstyles all five weekday boxes and unstyles the three radio buttons. It does
     * not clear the radio group's checked state. Each setChecked(false) on a checked box fires
     * dayCheckedListener if that listener is attached.
     */
    private void resetDayButtons() {
           for(int i = 0; i < dayBoxes.length; i ++){
            dayBoxes[i].setTextColor(getResources().getColor(R.color.colorBg6));
            dayBoxes[i].setBackgroundResource(R.drawable.btn_normal);
            dayBoxes[i].setChecked(false);
        }
        holidayButton.setTextColor(getResources().getColor(R.color.colorBg6));
        outgoingButton.setTextColor(getResources().getColor(R.color.colorBg6));
        studyButton.setTextColor(getResources().getColor(R.color.colorBg6));

        holidayButton.setBackgroundResource(R.drawable.btn_normal);
        outgoingButton.setBackgroundResource(R.drawable.btn_normal);
        studyButton.setBackgroundResource(R.drawable.btn_normal);

    }

    /**
     * The next button is styled as pressed before validation, so it keeps that style even when a
     * message is shown instead of moving on.
     */
    private void submit() {
        Intent intent = new Intent(getBaseContext(), PerfectShopInfoActivity.class);
        styleSelectedButton(nextButton);
        String nickname = nicknameInput.getText().toString();
        String sign = signInput.getText().toString();

        // Every field must be present. Otherwise the else branch reports only the first missing
        // one, in this order: avatar, nickname, introduction, career, rest day.
        if (picturePath != null && nickname != null && !"".equals(nickname) && sign != null && !"".equals(sign) && career != 0&& selectedDay != 0) {
            // Shifts the 1-to-6 button code to 0-to-5 before sending; for example, manicurist 5 is
            // sent as "4". The field itself is decremented, and the activity finishes right after.
            career--;

            RegisterInfo registerInfo = new RegisterInfo();
            registerInfo.setNickname(nickname);
            registerInfo.setSign(sign);
            registerInfo.setCareer(career+"");
            registerInfo.setAvatarPath(picturePath);

            String restDay = "";

            // 休息日编码同资料页：周一至周五 0-4，离职/休假/进修 5-7
            for (int i = 0; i < dayBoxes.length; i++) {
                // Checked weekday indexes are joined with commas; Monday and Wednesday checked
                // give "0,2".
                if (dayBoxes[i].isChecked()) restDay += (restDay.isEmpty() ? "" : ",") + i;
            }
            // A radio option counts only when no weekday box is checked. Outgoing, holiday and
            // study map to 5, 6 and 7. If none is checked either, an empty string is sent.
            if (restDay.isEmpty()) {
                RadioButton[] options = {outgoingButton, holidayButton, studyButton};
                for (int i = 0; i < options.length; i++) {
                    if (options[i].isChecked()) restDay = (i + 5) + "";
                }
            }

            registerInfo.setRestDay(restDay);
            Log.d("xm", "onClick:nickname " + nickname);
            Log.d("xm", "onClick:sign " + sign);
            // RegisterInfo is passed under the "rzdata" key. finish then removes this screen from
            // the back stack, so going back does not return here.
            intent.putExtra("rzdata", registerInfo);
            startActivity(intent);
            finish();

        } else {
            if (picturePath == null) {
                toast.showMessage("请选择头像");
            } else {
                if (nickname == null || "".equals(nickname)) {
                    toast.showMessage("请输入昵称");
                } else {
                    if (sign == null || "".equals(sign)) {
                        toast.showMessage("请输入简介");
                    } else {
                        if (career == 0) {
                            toast.showMessage("请选择职业");
                        } else {
                            if (selectedDay == 0) toast.showMessage("请选择休息日");
                        }
                    }
                }

            }
        }
    }

    /**
     * Creates a new popup on every avatar tap, anchored to the set_act_parent view. Its callback
     * only stores the chosen source and the camera file; the image itself comes back later through
     * onActivityResult or the picture broadcast.
     */
    private void showAvatarPopup() {
        avatarPopWindow = new PhotoPopWindow(activity, this);
        avatarPopWindow.togglePopup(findViewById(R.id.set_act_parent));
        avatarPopWindow.setCallback(new PhotoPopWindow.PhotoCallback() {

            @Override
            public void onSourceSelected(Type type) {
                pickType = type;

            }

            @Override
            public void onPhotoReady(Uri uri, File photo) {
                photoUri = uri;
                photoFile = photo;

            }
        });


    }

    /**
     * Request code 1 is a camera result, code 2 is ignored, and code 3 branches on the source type
     * stored by the popup callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("xm", "requestCode:" + requestCode + "type:" + pickType);
        switch (requestCode) {
            case 1:
                // A cancelled result, or no recorded camera file, leaves the current avatar and
                // picturePath as they were.
                if (resultCode != RESULT_OK || photoFile == null) break;
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath());
                avatarView.setImageBitmap(bitmap);
                picturePath = photoFile.getPath();
                Log.d("xm", "onActivityResult: Type.CAMERA picurl = " + picturePath);
                break;

            case 2:
                break;

            case 3:
                // For gallery picks below Android 7, the image is decoded from the returned
                // content URI; from Android 7 on, it is taken from the "data" Bitmap extra. Either
                // way only the displayed image changes, not picturePath, so submit still needs a
                // path from the camera or broadcast route.
                if (pickType == Type.PHONE) {
                    if (data != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Bitmap bit = null;//相册
                            try {
                                bit = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                                if (bit != null) {
                                    avatarView.setImageBitmap(bit);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Log.d("xm", "onActivityResult:Exception " + e);
                            }
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                Bitmap photo = extras.getParcelable("data");
                                if (photo != null) {
                                    avatarView.setImageBitmap(photo);
                                }
                            }
                        }
                    }
                } else if (pickType == Type.CAMERA) {
                    // Reads the photoFile recorded by onPhotoReady and sets picturePath, the same
                    // way code 1 does.
                    bitmap = BitmapFactory.decodeFile(photoFile.getPath());
                    avatarView.setImageBitmap(bitmap);
                    picturePath = photoFile.getPath();
                    Log.d("xm", "onActivityResult: Type.CAMERA picurl = " + picturePath);
                }
        }

    }

    /**
     * The order matters. DialogHelper must exist before submit can show messages, and bindViews
     * must come before the resets and bindListeners. The resets run before listeners are attached,
     * so their setChecked(false) calls trigger nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_perfect_info);

        activity = this;
        toast = new DialogHelper(activity);
        Preferences.getInstance(activity).putString("activity","perfectinfo");

        initTitleBar();
        bindViews();
        resetJobButtons();
        resetDayButtons();
        bindListeners();
        registerPictureReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay together.
        unregisterReceiver(pictureReceiver);
    }
}
