/*
 * Edits the user's introduction text. onCreate takes the current text from the "key" extra and the
 * member id from "member_id" (0 when absent), sets up the title bar and input, and then shows the
 * current text. Save URL-encodes the edited text and posts it with the id, a timestamp and the
 * stored token. On success only the loading dialog is dismissed and the screen stays open. On
 * failure the dialog is dismissed and a failure message is shown.
 */
package com.evtebex.android.activity.personalInfo;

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

//个性签名页面：功能：修改个性签名
public class SignActivity extends BaseActivity {
    private Activity context;
    private Button saveButton;

    private EditText introInput;
    /**
     * Starts as the intent value and is replaced with the field contents each time save is
     * pressed.
     */
    private String intro;//用户原来的个签
    private String url;
    /**
     * Is 0 when the intent has no "member_id".
     */
    private int memberId;//记录用户id

    private DialogHelper loadingDialog;

    //设置用户的个性签名
    private OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save_sign:
                    loadingDialog.showMessage("修改中...");
                    intro = introInput.getText().toString();//个签
                    // The timestamp and token are read at click time, so each request carries
                    // current values.
                    String time = TimeUtils.currentTimestamp();
                    String token = Preferences.getInstance(context).getString("token");
                    // Only the introduction is encoded, so "hi there" is sent as "hi+there". The
                    // id, time and token are appended as they are.
                    String params = "introduction=" + encodeParam(intro) + "&member_id=" + memberId + "&time=" + time + "&token=" + token;
                    url = "https://api.salonapp.example:8766/v1/user/updateIntroduction";
                    HttpPoster.post(url, params, new ResponseCallback() {
                        @Override
                        public void onSuccess(ApiResult apiResult) {
                            // Success dismisses the dialog without finishing the screen, so the
                            // user stays on the edited text.
                            if (apiResult.success) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // After a failure the screen stays open with the typed text, so save
                            // can be pressed again.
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
            // Every click falls to default, so either title bar icon closes the screen.
            switch (v.getId()) {
                default:
                    SignActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Every Java platform must support UTF-8, so the checked exception is only rethrown unchecked
     * to spare callers a try block.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void bindViews() {
        introInput = (EditText) findViewById(R.id.et_sign);
        saveButton = (Button) findViewById(R.id.btn_save_sign);
        saveButton.setOnClickListener(saveClickListener);
    }


    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("简介");
        titleBar.setLeftIconClickListener(backClickListener);
        titleBar.setRightIconClickListener(backClickListener);
    }

    //在文本框中显示用户原签名，方便修改。
    private void fillIntro() {
        // A null or empty extra leaves the field blank, and anything else is shown for editing.
        if (intro == null || intro.isEmpty() || intro.equals("")) {
            introInput.setText("");
        } else {
            introInput.setText(intro);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        this.context = this;

        intro = this.getIntent().getStringExtra("key");
        memberId = this.getIntent().getIntExtra("member_id", 0);//读取并记录用户id
        loadingDialog = new DialogHelper(context);

        initTitleBar();
        // Views are bound before fillIntro, because it writes into introInput.
        bindViews();

        fillIntro();
    }
}
