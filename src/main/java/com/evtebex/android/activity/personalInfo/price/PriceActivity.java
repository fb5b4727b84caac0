/*
 * Lets the user type a price and posts it to the server's update-price endpoint together with the
 * current timestamp and the stored login token. onCreate sets the layout and creates the message
 * helper, then wires the title bar and the save button. The save listener reads the text field at
 * click time, builds a form-encoded body and reports the outcome through short on-screen messages.
 * The back listener closes the screen whichever view it is attached to.
 */
package com.evtebex.android.activity.personalInfo.price;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.entity.TimeUtils;
import com.evtebex.android.http.HttpPoster;
import com.evtebex.android.http.ResponseCallback;
import com.evtebex.android.model.ApiResult;
import com.evtebex.android.util.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PriceActivity extends BaseActivity {
    private Activity activity;
    private DialogHelper toastHelper;
    private String price;
    private EditText priceInput;
    private Button saveButton;
    private String updateUrl;

    /**
     * Reacts only to the save button's id; any other view given this listener falls through the
     * switch and does nothing.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save_sign:
                    // Read at the moment of the click, so an empty field is sent as an empty price
                    // value.
                    price = priceInput.getText().toString();
                    String currentTime = TimeUtils.currentTimestamp();
                    String token = Preferences.getInstance(activity).getString("token");
                    // Only the price is URL-encoded; the timestamp and token are appended as they
                    // come. Example: typing "12 5" sends price=12+5.
                    String params = "price=" + encodeParam(price) + "&time=" + currentTime + "&token=" + token;
                    updateUrl = "https://api.service.example:8766/v1/user/updatePrice";
                    HttpPoster.post(updateUrl, params, new ResponseCallback() {
                        @Override
                        public void onSuccess(ApiResult result) {
                            // A reply that arrives but has its success flag false shows no
                            // message; the failure text appears only from onFailure.
                            if (result.success) {
                                PriceActivity.this.toastHelper.showMessage("修改成功！");
                            }
                        }
                        @Override
                        public void onFailure(String message) {
                            PriceActivity.this.toastHelper.showMessage("修改失败！");
                        }
                    });
                    break;
            }
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    finish();
            }
        }
    };

    /**
     * String.valueOf turns a null into the text "null" before encoding. UTF-8 is a charset every
     * Java platform must support, so the catch only wraps the checked exception.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void bindViews() {
        priceInput = (EditText)findViewById(R.id.et_sign);
        saveButton = (Button)findViewById(R.id.btn_save_sign);
        // Needs setContentView to have run first, otherwise findViewById returns null and this
        // call throws.
        saveButton.setOnClickListener(saveClickListener);
    }


    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("价格");
        // Both title-bar icons close the screen, because the back listener ignores which view was
        // clicked.
        titleBar.setLeftIconClickListener(backClickListener);
        titleBar.setRightIconClickListener(backClickListener);
    }


    private void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("xm","positionactivity onCreate: ");
        setContentView(R.layout.activity_price);
        activity = this;
        // The helper has to exist before any save click, since both network callbacks use it to
        // show their messages.
        toastHelper = new DialogHelper(activity);
        initTitleBar();
        bindViews();
        initData();
    }
}
