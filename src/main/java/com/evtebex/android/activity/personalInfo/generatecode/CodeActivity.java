/*
 * Shows a profile QR card: onCreate inflates the layout, builds the title bar, binds the views,
 * then fills in the nickname from the launching Intent and renders a QR code. QrCodeGenerator
 * builds the code from a fixed text and uses the R.drawable.test bitmap to fill its dark modules.
 * The same drawable is shown as the circular head image, and both title-bar handlers just finish
 * the activity.
 */
package com.evtebex.android.activity.personalInfo.generatecode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;

public class CodeActivity extends Activity {
    private ImageView qrImageView;

    private CircleImageView headImage;
    private TextView nicknameView;
    private TextView numberView;
    private Context appContext;

    private void showQrCode(String text) {
        // Size 200 is in pixels, so the code is a 200×200 bitmap. The decoded drawable goes in as
        // the logo argument, which createQrCode uses to fill the dark modules. A null result
        // leaves the view empty.
        Bitmap bitmap = QrCodeGenerator.createQrCode(text, 200,
                BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.test)));
        qrImageView.setImageBitmap(bitmap);
        headImage.setImageResource(R.drawable.test);
    }

    private void initTitleBar(){
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("个人资料");

        titleBar.setLeftIconClickListener(backClickListener);
        titleBar.setRightIconClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                default:
                    finish();
                    break;
            }
        }
    };

    private void bindViews(){
        nicknameView = (TextView)findViewById(R.id.tv_code_nickname);
        numberView = (TextView)findViewById(R.id.tv_code_meiyounum);

        qrImageView = (ImageView)findViewById(R.id.img_code);
        headImage = (CircleImageView)findViewById(R.id.img_code_head);
    }

    private void showNickname() {
        // A missing "nickname" extra gives null, which the TextView shows as empty text.
        nicknameView.setText(getIntent().getStringExtra("nickname"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        appContext = getApplicationContext();
        initTitleBar();
        // The views must be bound before showNickname and showQrCode, because both write to them.
        bindViews();
        showNickname();
        showQrCode("https://www.baidu.com");
    }

}
