/*
 * Lets the user pick one of six job categories and save it. Each category click resets all six
 * buttons to the normal style, highlights the pressed one and records its index in position. Save
 * maps that index to a label and posts both, together with the member id from preferences, a
 * timestamp and the token. The network callback never touches the UI directly. Instead it sends
 * message 1 on success or 2 on failure to messageHandler, which shows the outcome and finishes the
 * screen only on success.
 */
package com.evtebex.android.activity.personalInfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evtebex.android.R;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

public class PositionActivity extends BaseActivity {

    private Activity context;
    private String url;

    private DialogHelper loadingDialog;

    /**
     * Holds the category index sent to the server. It is 1 to 6 after a pick, or 0 if save is
     * pressed before any category is chosen.
     */
    private int position;//设置工种
    private Button hairdressButton, hairdressingButton, aisleButton, beauticianButton, manicuristButton, otherButton, saveButton;


    /**
     * Built while the activity is constructed on the main thread, so this no-argument Handler runs
     * handleMessage on the main looper. The dialog is therefore updated there, whichever thread
     * the callback used.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A what of 1 means the server accepted the change. Every other value, including
                // the 2 sent on failure, shows the failure text.
                case 1:
                    loadingDialog.showMessage("修改成功！");
                    PositionActivity.this.finish();
                    break;
                default:
                    loadingDialog.showMessage("修改失败！");
                    break;

            }

        }
    };
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    PositionActivity.this.finish();
                    break;
            }
        }
    };

    private OnClickListener categoryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Save and all six categories share this listener. Category clicks only change local
            // state, and nothing is sent until save is pressed.
            switch (v.getId()) {
                case R.id.btn_hairdress://美发师
                    // Resetting first clears the previous highlight, so only one button looks
                    // selected at a time.
                    resetButtonColors();
                    highlightButton(hairdressButton);
                    position = 1;
                    break;

                case R.id.btn_aisle://美妆师
                    resetButtonColors();
                    highlightButton(aisleButton);
                    position = 2;
                    break;
                case R.id.btn_beautician://美容师
                    resetButtonColors();
                    highlightButton(beauticianButton);
                    position = 3;
                    break;
                case R.id.btn_manicurist://美发技师
                    resetButtonColors();
                    highlightButton(manicuristButton);
                    // This button stores 5, which saveWorkerPosition turns into "美发技师".
                    position = 5;
                    break;
                case R.id.btn_hairdressing://美甲师
                    resetButtonColors();
                    highlightButton(hairdressingButton);
                    // This button stores 4, which saveWorkerPosition turns into "美甲师". The indexes
                    // follow these assignments, not the order of the buttons.
                    position = 4;
                    break;
                case R.id.btn_other://其他
                    resetButtonColors();
                    highlightButton(otherButton);
                    position = 6;
                    break;
                case R.id.btn_save_sign:
                    saveWorkerPosition();
                    break;

            }
        }
    };

    /**
     * Applies the selected style, a pressed background with colorBg text. resetButtonColors undoes
     * both.
     */
    private void highlightButton(Button button){
        button.setBackgroundResource(R.drawable.btn_press);
        button.setTextColor(getResources().getColor(R.color.colorBg));
    }

    private void bindViews() {
        hairdressButton = (Button) findViewById(R.id.btn_hairdress);
        hairdressingButton = (Button) findViewById(R.id.btn_hairdressing);
        aisleButton = (Button) findViewById(R.id.btn_aisle);
        beauticianButton = (Button) findViewById(R.id.btn_beautician);
        manicuristButton = (Button) findViewById(R.id.btn_manicurist);
        otherButton = (Button) findViewById(R.id.btn_other);
        saveButton = (Button) findViewById(R.id.btn_save_sign);

        hairdressButton.setOnClickListener(categoryClickListener);
        hairdressingButton.setOnClickListener(categoryClickListener);
        aisleButton.setOnClickListener(categoryClickListener);
        beauticianButton.setOnClickListener(categoryClickListener);
        manicuristButton.setOnClickListener(categoryClickListener);
        otherButton.setOnClickListener(categoryClickListener);
        saveButton.setOnClickListener(categoryClickListener);


    }
    /**
     * Restores the normal background and colorBg6 text on all six category buttons.
     */
    private void resetButtonColors(){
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
     * Maps the index to a label, so position 3 gives "美容师". Any value outside 1 to 5, including 6
     * and an unset 0, gives "其它".
     */
    private void saveWorkerPosition() {
        Preferences preferences = Preferences.getInstance(context);
        // Here the member id comes from stored preferences rather than from the intent.
        int memberId = preferences.getInt("member_id");
        String position_message;
        switch (this.position) {
            case 1:
                position_message = "美发师";
                break;
            case 2:
                position_message = "美妆师";
                break;
            case 3:
                position_message = "美容师";
                break;
            case 4:
                position_message = "美甲师";
                break;
            case 5:
                position_message = "美发技师";
                break;
            default:
                position_message = "其它";
                break;
        }

        // Both the label and its index are sent, so the server receives the text and the number
        // for the same choice.
        String params = "position=" + position_message + "&positionIndex=" + position + "&member_id=" + memberId + "&time=" + TimeUtils.currentTimestamp() + "&token=" + Preferences.getInstance(context).getString("token");
        url = "https://api.salonapp.example:8766/v1/user/updateWorkerPosition";
        HttpPoster.post(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                // Only a reply flagged as successful sends message 1. A reply without the flag
                // sends nothing, and the screen stays as it is.
                if (apiResult.success) {
                    Message message = new Message();
                    message.what = 1;
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // Failure is signalled with 2, which reaches the handler's default branch.
                Message message = new Message();
                message.what = 2;
                messageHandler.sendMessage(message);
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("职业");
        titleBar.setLeftIconClickListener(backClickListener);
        // Either title bar icon closes the screen.
        titleBar.setRightIconClickListener(backClickListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("xm","positionactivity onCreate: ");
        setContentView(R.layout.activity_position);
        this.context = this;
        loadingDialog = new DialogHelper(context);
        initTitleBar();
        // No category is highlighted at start, and position stays 0 until a category is tapped.
        bindViews();
    }
}
