/*
 * Screen where the user picks how to certify. The back arrow and the user option both just close
 * the screen. The hairdresser option opens PerfectInfoActivity and then closes this screen, so
 * pressing back from that page skips over it.
 */
package com.evtebex.android.newactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtebex.android.R;
import com.evtebex.android.activity.authentication.PerfectInfoActivity;
import com.evtebex.android.base.BaseActivity;

public class CertificationSelectActivity  extends BaseActivity {

    @BindView(R.id.certification_select_image_btn)
    ImageView imageView_back;
    @BindView(R.id.certification_select_user_ll)
    android.widget.LinearLayout select_user_linearLayout;
    @BindView(R.id.certification_select_hairdresser_ll)
    android.widget.LinearLayout select_hairdresser_ll;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up the annotated
        // views in the content view that was just inflated.
        setContentView(R.layout.activity_certification_select);
        ButterKnife.bind(this);


        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CertificationSelectActivity.this.finish();
            }
        });
        select_user_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CertificationSelectActivity.this.finish();
            }
        });
        select_hairdresser_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() runs after startActivity, so this chooser is not left on the back stack
                // under PerfectInfoActivity.
                Intent intent = new Intent(CertificationSelectActivity.this, PerfectInfoActivity.class);
                startActivity(intent);
                CertificationSelectActivity.this.finish();
            }
        });
    }
}
