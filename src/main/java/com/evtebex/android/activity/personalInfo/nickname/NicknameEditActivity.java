/*
 * Lets the user change a nickname. onCreate reads the existing name from the "key" extra and the
 * member id from "member_id", sets up the title bar and input, and then places the name in the
 * field. Pressing save URL-encodes the field text and posts it with the id, a timestamp and the
 * stored token. A reply flagged as successful dismisses the dialog and closes the screen. A failed
 * request shows a failure message and keeps the screen open.
 */
package com.evtebex.android.activity.personalInfo.nickname;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.evtebex.android.R;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NicknameEditActivity extends BaseActivity {
    private Activity context;
    private Button saveButton;

    private EditText nicknameInput;

    /**
     * Filled from the intent for display, then replaced by the typed text on every save.
     */
    private String nickname;//从intent获取的用户原名称
    /**
     * Defaults to 0 when no "member_id" extra is present, and that 0 is sent as is.
     */
    int memberId;
    private String url;

    private DialogHelper loadingDialog;

    //设置昵称
    private OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the save button id is matched, because bindViews attaches this listener to
                // nothing else.
                case R.id.btn_save_sign:
                    loadingDialog.showMessage("修改中...");
                    nickname = nicknameInput.getText().toString();//修改过的用户名称
                    //定义要post的东西
                    String params = "nickname=" + encodeParam(nickname) + "&member_id=" + memberId + "&time=" + TimeUtils.currentTimestamp() + "&token=" + Preferences.getInstance(context).getString("token");
                    url = "https://api.salonapp.example:8766/v1/user/updatenickname";
                    HttpPoster.post(url, params, new ResponseCallback() {
                        @Override
                        public void onSuccess(ApiResult apiResult) {
                            // The screen closes only when the server reports success.
                            if (apiResult.success) {
                                loadingDialog.dismiss();
                                NicknameEditActivity.this.finish();
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // The screen stays open after a failure, so the user can correct the
                            // text and save again.
                            loadingDialog.dismiss();
                            loadingDialog.showMessage("修改失败！");
                        }
                    });
                    break;
            }
        }
    };
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // All clicks fall to default, so both title bar icons close the screen.
            switch (v.getId()) {
                default:
                    NicknameEditActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * UTF-8 is required on every Java platform, so the checked exception is only wrapped in an
     * unchecked one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void bindViews() {
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        saveButton = (Button) findViewById(R.id.btn_save_sign);
        saveButton.setOnClickListener(saveClickListener);
    }


    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("昵称");
        titleBar.setLeftIconClickListener(backClickListener);
        titleBar.setRightIconClickListener(backClickListener);
    }

    //将用户原名称在文本框中显示
    private void fillNickname() {
        // A missing extra and an empty string both give an empty field.
        if (nickname == null || nickname.equals("")) {
            nicknameInput.setText("");
        } else {
            nicknameInput.setText(nickname);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        this.context = this;

        nickname = this.getIntent().getStringExtra("key");//获取name
        memberId = this.getIntent().getIntExtra("member_id", 0);//获取并记录用户id,默认为0

        loadingDialog = new DialogHelper(context);

        initTitleBar();
        // bindViews must run before fillNickname, because it fills nicknameInput.
        bindViews();

        fillNickname();

    }
}
