/*
 * Form for adding a bank card, with card number, phone and verification code inputs. The bind
 * button opens a BankSelectPopup listing banks. When a row is tapped, the popup's adapter calls
 * onBankSelected on this activity, which writes the bank name into the card-number field and
 * closes the popup.
 */
package com.evtebex.android.activity.wallet.bankcard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;

public class AddBankCardActivity extends Activity{

    private Button bindButton;

    private EditText cardNumberInput;

    private EditText phoneInput;

    private EditText verifyCodeInput;

    private TextView errorView;

    private Context context;

    private BankSelectPopup popup;

    private View.OnClickListener bindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBankPopup();
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.title_leftIco:
                    finish();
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
        setContentView(R.layout.activity_add_bank_card);
        context = getApplicationContext();
        initTitleBar();
        initViews();
    }

    private void initTitleBar()
    {
        TitleBar tb = new TitleBar(this);
        tb.setTitle("添加银行卡");
        tb.setLeftIcon(R.drawable.back_nav);
        tb.setLeftIconClickListener(backListener);
    }

    private void initViews()
    {
        cardNumberInput = (EditText)findViewById(R.id.et_input_cardnum);
        phoneInput = (EditText)findViewById(R.id.et_input_cardphone);
        verifyCodeInput = (EditText)findViewById(R.id.et_ver);
        bindButton = (Button)findViewById(R.id.btn_bind_bankcard);
        errorView = (TextView)findViewById(R.id.tv_bind_error);
        bindButton.setOnClickListener(bindListener);
    }

    //选择银行类型
    private void showBankPopup()
    {
        // A new popup is built on every click, so it always starts with a fresh bank list and the
        // first bank selected. The field keeps the latest popup so onBankSelected can dismiss it.
        popup = new BankSelectPopup(context,this);
        popup.toggle(findViewById(R.id.set_act_parent));
    }

    /**
     * Public so BankCardAdapter can call it. popup must already be set, which holds because only
     * rows inside the popup make this call.
     */
    public void onBankSelected(String bankName)
    {
        cardNumberInput.setText(bankName);
        popup.dismiss();
    }

}
