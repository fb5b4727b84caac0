/*
 * Wallet screen with balance, gratuity and award text views, a withdraw button and a title bar.
 * onCreate sets the layout and then builds the title bar and looks up views, in that order because
 * findViewById needs the content view already set. Withdrawing opens WithdrawCardActivity only
 * once balance reaches the threshold.
 */
package com.evtebex.android.activity.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.activity.wallet.bankcard.WithdrawCardActivity;

public class WalletActivity extends Activity{

    private TextView balanceView;

    private TextView gratuityView;

    private TextView awardView;

    private int balance;

    private Button withdrawButton;

    private Intent intent;

    private Context context;

    private View.OnClickListener withdrawListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //可以提现
            if(balance >= 50) {
                // The threshold is inclusive: a balance of 50 opens the card screen, while 49
                // leaves the click with no effect.
                intent = new Intent(context, WithdrawCardActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Both title icons share this listener. The switch selects nothing, so any click just finishes
     * the activity and returns to the previous screen.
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
        setContentView(R.layout.activity_wallet);
        // The application context is enough to build explicit intents, which are then started
        // through this activity.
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
        tb.setTitle("我的钱包");
        tb.setLeftIconClickListener(backListener);
        tb.setRightIconClickListener(backListener);
    }

    private void initViews()
    {
        balanceView = (TextView)findViewById(R.id.tv_wallet_count);
        gratuityView = (TextView)findViewById(R.id.tv_wallet_gratuity);
        awardView = (TextView)findViewById(R.id.tv_wallet_award);
        withdrawButton = (Button)findViewById(R.id.btn_withdraw);
        withdrawButton.setOnClickListener(withdrawListener);
    }

    private void initData(){

    }

}
