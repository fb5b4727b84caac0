/*
 * Phone verification screen: the send button checks the number's registration state and, depending
 * on the reply, either requests an SMS code or opens registration; the save button logs in with
 * the number and code. Each click first calls readInputs, which fills the phoneNumber and
 * verifyCode fields that the request methods read. Every request is a synchronous post run on a
 * new thread, and its result is applied on the UI thread through runOnUiThread. The codeSent flag
 * is set by checkRegisterState and gates sendVerificationCode.
 */
package com.evtebex.android.activity.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.MainpageActivity;
import com.evtebex.android.activity.RegisterActivity;
import com.evtebex.android.http.SyncHttpPoster;
import com.evtebex.android.model.ApiResult;

public class VertifyPhoneActivity extends Activity {

    private Button sendVerifyButton;
    private Context appContext;
    private String requestUrl;
    private Button savePhoneButton;
    private String phoneNumber;
    private String verifyCode;
    private TextView phoneNumberText;
    private EditText verifyCodeInput;
    private TextView errorText;
    private Intent intent;
    /**
     * Set true only when the register-state reply shows a valid, unregistered number, just before
     * sendVerificationCode runs; set false when is_mobile is not "0".
     */
    private boolean codeSent = false;
    /**
     * Set true on the UI thread once the send-code request reports success.
     */
    private boolean sendSuccess = false;


    /**
     * Both buttons share this listener and are told apart by view id; readInputs runs first so
     * each request uses the text currently on screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_send_ver:
                    readInputs();
                    checkRegisterState();
                    break;
                case R.id.btn_save_phone:
                    readInputs();
                    loginWithPhone(phoneNumber, verifyCode);
                    break;
            }
        }
    };

    private void initViews() {
        phoneNumberText = findViewById(R.id.tv_phonenumber);
        verifyCodeInput = findViewById(R.id.et_ver);
        sendVerifyButton = findViewById(R.id.bt_send_ver);
        errorText = findViewById(R.id.tv_login_error);
        savePhoneButton = findViewById(R.id.btn_save_phone);
        sendVerifyButton.setOnClickListener(clickListener);
        savePhoneButton.setOnClickListener(clickListener);
    }

    /**
     * Returns without doing anything unless codeSent is true. Otherwise it reads the URL from a
     * string resource on a worker thread, posts the body "phone=<phone>", and records or logs the
     * outcome on the UI thread.
     */
    private void sendVerificationCode(final String phone) {
        if (codeSent) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String para = "phone=" + phone;
                    requestUrl = appContext.getResources().getString(R.string.url_sendVerti);
                    final ApiResult result = SyncHttpPoster.postSync(requestUrl, para);
                    VertifyPhoneActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.success) {
                                sendSuccess = true;
                                Log.d("xm", "send vertification success");
                            } else {
                                Log.e("error", "服务器获取数据失败");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * If either value is empty, the error text is shown and no request is sent. Otherwise it posts
     * "member_mobile=<phone>&member_sms=<code>". On success it hides the error and starts
     * MainpageActivity with the response message under "LOGININFO"; on failure it shows the error.
     */
    private void loginWithPhone(final String phoneNum, final String smsCode) {
        if (!(phoneNum.equals("") || smsCode.equals(""))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String para = "member_mobile=" + phoneNum + "&member_sms=" + smsCode;
                    final ApiResult result = SyncHttpPoster.postSync("https://api.example:8766/v1/loginsms", para);

                    VertifyPhoneActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.success) {
                                errorText.setVisibility(View.INVISIBLE);
                                intent = new Intent(appContext, MainpageActivity.class);
                                intent.putExtra("LOGININFO", result.message);
                                startActivity(intent);
                            } else {
                                errorText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }).start();
        } else {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The phone number comes from a TextView and the code from the EditText. Because the worker
     * thread in checkRegisterState reads the phoneNumber field, this must run before that method.
     */
    private void readInputs() {
        phoneNumber = phoneNumberText.getText().toString();
        verifyCode = verifyCodeInput.getText().toString();
        Log.d("xm", " getData 手机号：" + phoneNumber);
    }

    /**
     * 初始化自定义title
     */
    private void initTitleBar() {
        // The left icon's listener finishes the activity.
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("验证手机").setLeftIcon(R.drawable.back_nav).setLeftIconClickListener(backClickListener);
    }

    /**
     * 返回
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click finishes, whatever the id.
            switch (view.getId()) {
                default:
                    finish();
            }
        }
    };

    /**
     * 查询手机号注册状态，未注册则发送验证码
     */

    public void checkRegisterState() {

        // The body "mobiles=<phoneNumber>" is built when the thread runs, so it uses the field as
        // readInputs last set it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String para = "mobiles=" + phoneNumber;
                requestUrl = appContext.getResources().getString(R.string.url_getUserRegisterState);
                final ApiResult result = SyncHttpPoster.postSync(requestUrl, para);
                VertifyPhoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success) {
                            // Only the first element of the reply's "data" array is read, so a
                            // successful reply must contain at least one element.
                            JSONArray dataArray = JSON.parseObject(result.message).getJSONArray("data");
                            JSONObject item = dataArray.getJSONObject(0);
                            String mobile = item.getString("mobile");
                            String isMobile = item.getString("is_mobile");
                            String isRegiste = item.getString("is_registe");
                            // The error is hidden first and shown again only in the branch where
                            // is_mobile is not "0".
                            errorText.setVisibility(View.GONE);
                            // Branches: is_mobile "0" with is_registe "0" requests a code;
                            // is_mobile "0" with any other is_registe opens RegisterActivity with
                            // the number; any other is_mobile shows the error. For example,
                            // is_mobile "0" and is_registe "1" opens RegisterActivity.
                            if (isMobile.equals("0")) {
                                if (isRegiste.equals("0")) {
                                    // This must be set before the call, because
                                    // sendVerificationCode returns without doing anything while
                                    // codeSent is false.
                                    codeSent = true;
                                    sendVerificationCode(mobile);
                                } else {
                                    intent = new Intent(appContext, RegisterActivity.class);
                                    intent.putExtra("phonenumber", mobile);
                                    startActivity(intent);
                                }
                            } else {
                                codeSent = false;
                                errorText.setVisibility(View.VISIBLE);
                            }

                        } else {
                            errorText.setVisibility(View.VISIBLE);
                            Log.e("error", "服务器获取数据失败");
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertify);
        // The application context is used for resource lookups and intents inside the worker
        // threads and UI callbacks.
        appContext = getApplicationContext();
        initTitleBar();
        // This must follow setContentView because it looks up views in the inflated layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
