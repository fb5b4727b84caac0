/*
 * Withdrawal screen with bank name and card number views, and a title bar with back and detail
 * icons. The button found as btn_widthdraw is wired to addCardListener, so pressing it opens
 * AddBankCardActivity. onCreate sets the layout before initViews so the lookups find their views.
 */
package com.evtebex.android.activity.wallet.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;

public class WithdrawCardActivity extends Activity{

    private TextView bankNameView;

    private TextView cardNumberView;

    private Button withdrawButton;

    private Intent intent;

    private Context context;

    private View.OnClickListener addCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                // A new intent is built on each click, replacing the one held in the field.
                intent = new Intent(context, AddBankCardActivity.class);
                startActivity(intent);

        }
    };

    /**
     * Shared by both title icons. The switch picks no case, so every click simply finishes the
     * activity.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.title_leftIco:
                    break;
                default:
                    break;
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        context = getApplicationContext();
        initTitleBar();
        initViews();
        initData();
    }
    private void initTitleBar()
    {
        TitleBar tb = new TitleBar(this);
        tb.setLeftIcon(R.drawable.back_nav);
        tb.setRightIcon(R.drawable.mx);
        tb.setTitle("提现");
        tb.setLeftIconClickListener(backListener);
        tb.setRightIconClickListener(backListener);
    }

    private void initViews()
    {
        cardNumberView = (TextView)findViewById(R.id.tv_cardnum);
        bankNameView = (TextView)findViewById(R.id.tv_bankname);
        withdrawButton = (Button)findViewById(R.id.btn_widthdraw);
        // The withdraw button gets the add-card listener here, and that listener alone decides
        // what the button does.
        withdrawButton.setOnClickListener(addCardListener);
    }

    private void initData(){

    }

}
