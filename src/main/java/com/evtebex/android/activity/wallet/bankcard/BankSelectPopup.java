/*
 * Full-screen popup listing banks for AddBankCardActivity. initView inflates the layout, fills the
 * list from BankData through a BankCardAdapter, preselects the first bank and configures the
 * window. toggle shows the popup at the bottom of a parent view, or dismisses it if it is already
 * showing.
 */
package com.evtebex.android.activity.wallet.bankcard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtebex.android.R;

import java.util.List;

public class BankSelectPopup extends PopupWindow implements View.OnClickListener {
    public Context context;
    public AddBankCardActivity activity;

    private ListView listView;

    private List<BankCard> banks;

    /**
     * activity is assigned before initView runs because initView passes it to the adapter. The
     * context argument is stored there and used for inflating.
     */
    public BankSelectPopup(Context context, AddBankCardActivity activity) {
        this.activity=activity;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_select_card, null);
        setContentView(view);
        listView = view.findViewById(R.id.listview_select_card);
        banks = BankData.buildBankList();
        BankCardAdapter adapter = new BankCardAdapter(activity, banks);
        listView.setAdapter(adapter);

        // Set before the popup is shown, so the first render already shows the first bank checked.
        banks.get(0).setSelected(true);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTouchable(true);
        // Focusable plus outside-touchable lets the back key or a touch outside the content close
        // the window.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            this.update();
        }

        this.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0x50000000);
        this.setBackgroundDrawable(dw);


    }

    public void toggle(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }
}
