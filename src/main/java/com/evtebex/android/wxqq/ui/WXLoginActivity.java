/*
 * Screen that starts a WeChat authorization request and shows a profile head image. onCreate
 * registers the app with the WeChat SDK and wires a button that sends a SendAuth request asking
 * for the user-info scope. Glide loads the head image from the stored "headUrl" preference each
 * time the screen resumes. It also loads it from a "headUrl" extra when a launched activity
 * returns result code 0.
 */
package com.evtebex.android.wxqq.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.logging.util.LogUtil;
import com.evtebex.android.R;
import com.evtebex.android.util.Preferences;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXLoginActivity extends AppCompatActivity {
    /**
     * Launches this screen from the given activity without requesting a result.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WXLoginActivity.class));
    }

    private ImageView headImage;

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_login);

        headImage = (ImageView) findViewById(R.id.iv_wx_head);

        // Creates the SDK handle; registerApp must follow so the SDK accepts requests made under
        // this app id.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_微信登录";
                wxApi.sendReq(req);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a URL stored in preferences while the screen was hidden
        // shows on return.
        Glide.with(this).load(Preferences.getInstance(this).getString("headUrl")).into(headImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 reads the extra, and data must be non-null on this path.
        if (resultCode == 0){
            String headUrl = data.getStringExtra("headUrl");
            LogUtil.debug("url:"+headUrl);
            Glide.with(this)
                .load(headUrl)
                .into(headImage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
