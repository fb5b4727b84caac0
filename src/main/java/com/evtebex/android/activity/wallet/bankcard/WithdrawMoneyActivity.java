/*
 * Screen with bank name, card number and available-amount views, plus a withdraw button that opens
 * WithdrawCardActivity. It sets up no title bar, and onCreate sets the layout before initViews so
 * the view lookups succeed.
 */
package com.evtebex.android.activity.wallet.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtebex.android.R;

/*
  提现
 */
public class WithdrawMoneyActivity extends Activity{

    private TextView bankNameView;

    private TextView cardNumberView;

    private TextView availableMoneyView;

    private Button withdrawButton;

    private Intent intent;

    private Context context;

    /**
     * Each click builds a fresh explicit intent from the application context and starts it through
     * this activity.
     */
    private View.OnClickListener withdrawListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            intent = new Intent(context, WithdrawCardActivity.class);
            startActivity(intent);
        }
    };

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
        setContentView(R.layout.activity_withdraw_money);
        context = getApplicationContext();
        initViews();
    }

    private void initViews()
    {
        cardNumberView = (TextView)findViewById(R.id.tv_cardnum);
        bankNameView = (TextView)findViewById(R.id.tv_bankname);
        // If btn_widthdraw is missing from activity_withdraw_money, findViewById returns null and
        // the next line throws NullPointerException.
        withdrawButton = (Button)findViewById(R.id.btn_widthdraw);
        withdrawButton.setOnClickListener(withdrawListener);
        availableMoneyView = (TextView)findViewById(R.id.tv_available_money);
    }

}
