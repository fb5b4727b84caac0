/*
 * Creates an account from a phone number, a verification code and a password, then signs the new
 * user in. Tapping the code button starts a 60-second countdown and asks the server about the
 * number's state; depending on the reply, it may request a code. Tapping create posts the
 * registration, and any success reply leads through registerHandler to login. The login reply is
 * parsed and stored in Preferences under the keys other screens read, followed by a first-login
 * check and a login broadcast. canSendCode and codeSent carry state between these asynchronous
 * steps.
 */
package com.evtebex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtebex.android.Common.CodeCountDownTimer;
import com.evtebex.android.Common.DateUtil;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.http.SyncHttpPoster;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.newactivity.CertificationSelectActivity;
import com.evtebex.android.util.Logger;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RegisterActivity extends BaseActivity {

    /**
     * Wraps sendCodeButton, so it can only be built after bindViews (see initData).
     */
    private CodeCountDownTimer sendCodeTimer;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button sendCodeButton;
    private Button registerButton;
    private Activity activity;
    private TextView errorText;
    private DialogHelper loadingDialog;
    private String requestUrl;
    /**
     * Set from the register-state reply; sendVerificationCode posts a request only while this is
     * false.
     */
    private boolean canSendCode = false;
    private String phoneInput;
    private String codeInput;
    private String passwordInput;
    private String phoneNumber;
    /**
     * Written to Preferences after a login reply. token is reset to empty before each login
     * request and replaced by the one in the reply.
     */
    private String loginPhone;
    private String password;
    private String token;
    private int userType;
    private int isWorker;
    private int appMode;
    private int memberId;
    private int wMemberId;
    /**
     * Created in onCreate; handleLoginResponse writes through it, so it must exist before any
     * login reply arrives.
     */
    private Preferences prefs;

    /**
     * Sends fixed is_worker=0 and type=0 with an empty token. The body is built before the check,
     * but nothing is posted if phone, code or password is empty; the error text is shown instead.
     * Any onSuccess reply, whatever result.success holds, becomes what 2 on registerHandler, which
     * calls login. onFailure changes nothing on screen.
     */
    private void registerAccount(String phone,String code,String password)  {
        String timeStamp = TimeUtils.currentTimestamp();
        String paraBody="member_mobile="+encodeParam(phone)+"&member_passwd="+encodeParam(password)+"&verify_code="+encodeParam(code)+"&is_worker=0&type=0&time="+timeStamp+"&token=";
        requestUrl="https://meiyo.meiyoapp.com:8766/v1/register";
        if (phone.equals("")||code.equals("")||password.equals("")){
            errorText.setVisibility(View.VISIBLE);
        }else {
            HttpPoster.post(requestUrl, paraBody, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = result.message.toString();
                    registerHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts only while canSendCode is false. The returned codeSent is read right after the request
     * is queued, before its callback can set it, so it holds the previous request's outcome (false
     * at first). The caller in checkRegisterState ignores it.
     */
    private boolean sendVerificationCode(String phone){
        if(!canSendCode){
            //发送获取验证码请求
            String paraBody="phone="+encodeParam(phone);
            requestUrl="https://meiyo.meiyoapp.com:8766/v1/codes/get";
            HttpPoster.post(requestUrl, paraBody, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    if (result.success){
                        codeSent=true;
                        Toast.makeText(activity,"已发送",Toast.LENGTH_SHORT).show();
                        Log.d("xm","send vertification success！");
                    }else {
                        codeSent=false;
                        Log.e("error","send vertification failed！");
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });

        }
        return codeSent;
    }

    /**
     * Reads the data object from the login reply. If it has entries, the token, ids, mode and
     * credentials are saved; member_id, token and appmode are the keys the publish screen reads. A
     * null data object skips everything below, including dismissing the dialog.
     */
    private void handleLoginResponse(String string) {
        Log.d("data", "logininfo:" + string);
        JSONObject baseObj = JSON.parseObject(string);
        JSONObject dataObj = baseObj.getJSONObject("data");
        if (dataObj != null) {
            if (dataObj.size() > 0) {
                token = dataObj.getString("token");
                userType = dataObj.getIntValue("user_type");
                isWorker = dataObj.getIntValue("is_worker");
                appMode = dataObj.getIntValue("appmode");
                memberId = dataObj.getIntValue("member_id");
                wMemberId = dataObj.getIntValue("w_member_id");
                prefs.putString("username", loginPhone);
                prefs.putString("password", password);
                prefs.putString("token", token);
                prefs.putInt("user_type", userType);
                prefs.putInt("member_id", memberId);
                prefs.putInt("w_member_id", wMemberId);
                prefs.putInt("is_worker", isWorker);
                prefs.putBoolean("islogin", true);
                prefs.putInt("appmode", appMode);
                prefs.putString("currenttime", DateUtil.getCurrentTime());
            }

            //首次登录请求
            Map<String, String> params = new HashMap<>();
            params.put("time",TimeUtils.currentTimestamp());
            // This is the token just stored, or the empty value login() set if the reply's data
            // had no entries.
            params.put("token",token);
            OkHttpUtils.post().url("https://meiyo.meiyoapp.com:8766/v1/checkFirstLogin")
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            JSONObject baseObj = JSON.parseObject(response);
                            String code =baseObj.getString("code");
                            loadingDialog.dismiss();
                            // Code 200 opens certification selection; any other code just closes
                            // this screen. The dialog is dismissed on both paths and on error.
                            if(code.equals("200")){
                                startActivity(new Intent(RegisterActivity.this,CertificationSelectActivity.class));
                                finish();
                            }else {
                                finish();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            loadingDialog.dismiss();
                            Logger.error("加载异常__" + e.toString());
                            ToastUtil.show(e.toString());
                        }
                    });


            // These lines run right after the check is queued, without waiting for its reply. The
            // login broadcast and finish() therefore come first, and the check's callback later
            // starts the next screen or finishes again.
            Intent intent=new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("com.evtebex.loginactivity.login");
            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Created during field initialisation on the thread building the activity, so messages are
     * handled on the main looper; what 2 from the register reply triggers login.
     */
    Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                login();
            }
        }
    };

    /**
     * what 1 passes a raw reply to handleLoginResponse; anything else shows the error. login()
     * calls handleMessage directly from its failure callback instead of sending a message, so the
     * UI work is wrapped in post to run on this handler's looper.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (msg.obj.toString() != null) {
                    handleLoginResponse(msg.obj.toString());
                }
            } else {
                Log.d("data", "登录失败 e:");
                loginHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        errorText.setVisibility(View.VISIBLE);
                    }
                });
            }

        }
    };

    /**
     * Needs sendCodeButton, so onCreate calls it after bindViews. The timer runs 60000 ms in 1000
     * ms ticks, which is 60 ticks.
     */
    private void initData() {
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phonenumber");
        sendCodeTimer = new CodeCountDownTimer(sendCodeButton,60000L,1000L);
    }

    private void bindViews() {
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        codeEdit = (EditText) findViewById(R.id.et_ver);
        passwordEdit = (EditText) findViewById(R.id.et_set_password);
        errorText = (TextView) findViewById(R.id.tv_login_error);
        sendCodeButton = (Button) findViewById(R.id.bt_send_ver);
        registerButton = (Button) findViewById(R.id.btn_createAccount);
        sendCodeButton.setOnClickListener(new ButtonListener());
        registerButton.setOnClickListener(new ButtonListener());
    }

    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_send_ver:
                    // An empty phone field makes the tap do nothing: no countdown and no request.
                    if(phoneEdit.getText()==null||"".equals(phoneEdit.getText().toString())){
                    }
                    else {
                        // The countdown starts before the state check, so it runs even if the
                        // number turns out invalid or no code is requested.
                        sendCodeTimer.start();
                       readInputs();
                        checkRegisterState();
                    }
                    break;
                case R.id.btn_createAccount:
                    // Inputs are read at tap time, so registration uses the fields' current text.
                    readInputs();
                    registerAccount(phoneInput,codeInput,passwordInput);
                    break;
            }
        }

    }

    private void readInputs(){
        phoneInput=phoneEdit.getText().toString();
        codeInput=codeEdit.getText().toString();
        passwordInput=passwordEdit.getText().toString();
    }
    /**
     * Re-reads the fields, so it signs in with whatever the form shows when the register reply
     * arrives. A success with a non-null message goes straight to handleLoginResponse, while
     * failure is routed through loginHandler.
     */
    private void login() {
        readInputs();
        Log.d("xm", "register login() :");
        loginPhone = phoneInput;

        password = passwordInput;

        loadingDialog.showMessage("正在登录...");

        String timestamp =TimeUtils.currentTimestamp();
       token="";
        String option="member_mobile="+encodeParam(loginPhone)+"&member_passwd="+encodeParam(password)+"&time="+timestamp+"&token="+token;
        requestUrl="https://meiyo.meiyoapp.com:8766/v1/login";
                HttpPoster.post(requestUrl,option, new ResponseCallback() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        Log.d("xm", "logininfo onfinish");
                        if (result.message != null) {
                            handleLoginResponse(result.message);
                        }
                    }

                    @Override
                    public void onFailure(String obj) {
                        Log.d("data", "登录失败 e:" + obj);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = obj;
                        loginHandler.handleMessage(msg);
                    }
                });
    }

    private void setupTitleBar() {
        new TitleBar(this)
                .setTitle("创建账号")
                .setLeftIcon(R.drawable.back_nav)
                .setLeftIconClickListener(titleClickListener);
    }

    /**
     * Acts only on the left icon's id: it returns to the login screen and finishes this one. Other
     * ids fall through with no action.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_leftIco:
                    Intent intent=new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
    /**
     * Sends mobiles with the entered phone and reads data[0] from a successful reply. is_mobile
     * "0" passes the format check. is_registe "0" then sets canSendCode true, and any other value
     * sets it false; sendVerificationCode runs either way. For example, is_registe "1" leaves
     * canSendCode false, so a code request is posted, while "0" makes sendVerificationCode post
     * nothing.
     */
    public void checkRegisterState(){
        String option ="mobiles="+encodeParam(phoneInput);
        requestUrl="https://meiyo.meiyoapp.com:8766/v1/user/getUserRegisterState";
        SyncHttpPoster.postSync(requestUrl,option);

            HttpPoster.post(requestUrl, option, new ResponseCallback() {
                @Override
                public void onSuccess(ApiResult result) {
                    if (result.success) {
                        //获取手机号码正确可用性
                        JSONObject bodyObj = JSON.parseObject(result.message);
                        // Only the first element is read; the request carries a single number.
                        JSONObject dataObj=bodyObj.getJSONArray("data").getJSONObject(0);
                        if (dataObj != null){
                            String mobile =dataObj.getString("mobile");
                            String isMobile=dataObj.getString("is_mobile");
                            String isRegiste=dataObj.getString("is_registe");
                            errorText.setVisibility(View.INVISIBLE);
                            //手机格式正确
                            if (isMobile.equals("0")){
                                //已注册
                                if (isRegiste.equals("0")){
                                    canSendCode=true;
                                }else {
                                    canSendCode=false;//未注册
                                }
                                //发送验证码
                                sendVerificationCode(mobile);
                            }else {//手机格式有误
                                canSendCode=false;
                                errorText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {//服务器获取数据失败
                        errorText.setVisibility(View.VISIBLE);
                        Log.e("error","服务器获取数据失败");
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });

    }
    /**
     * Order: the dialog and prefs exist before any callback can use them, and bindViews precedes
     * initData because the timer wraps sendCodeButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        loadingDialog = new DialogHelper(activity);
        prefs = new Preferences(activity);
        setupTitleBar();
        bindViews();
        initData();
    }
    /**
     * Last known outcome of a code request; it is set only inside the asynchronous callback.
     */
    boolean codeSent=false;

    /**
     * This and the remaining lifecycle overrides only log and defer to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("xm", "onStart()");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("xm", "onBackPressed()");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("xm", "onRestart()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("xm", "onDestroy()");
    }
}
