/*
 * A centred popup for picking a gender with a radio group. On OK it maps the checked button to 0
 * or 1, wraps the value in an Intent under "key" and dismisses. It passes the Intent straight to
 * the host EditPersonInfoActivity's onActivityResult with request code 4 and RESULT_OK. Cancel
 * just dismisses.
 */
package com.evtebex.android.activity.personalInfo.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;

public class SexPopWindow extends PopupWindow implements View.OnClickListener {
    public Context context;
    public Activity activity;
    /**
     * sex starts at 0 and keeps its last value across OK taps, so with no button checked the
     * previous choice, or 0, is sent.
     */
    private int sex = 0;
    private RadioGroup sexGroup;
    private TextView cancelView;
    private TextView okView;
    private Intent intent;

    public SexPopWindow(Context context, Activity activity) {
        initView(context);
        // activity is used only on OK, and it must be an EditPersonInfoActivity.
        this.activity = activity;
    }

    /**
     * Same window setup as PhotoPopWindow: full screen, focusable, with a translucent black
     * backdrop.
     */
    private void initWindow() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            update();
        }
        this.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0x50000000);
        this.setBackgroundDrawable(dw);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_sex, null);
        setContentView(view);
        sexGroup = (RadioGroup) view.findViewById(R.id.sex_rg);
        cancelView = (TextView) view.findViewById(R.id.cancle_bt);
        okView = (TextView) view.findViewById(R.id.ok_bt);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        initWindow();
    }

    public void togglePopup(View rootView) {
        if (!isShowing()) {  // 不显示时，显示
            this.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {                // 显示时，关闭
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_bt:
                dismiss();
                break;
            case R.id.ok_bt:
                int id = sexGroup.getCheckedRadioButtonId();
                // Male maps to 0 and the other button to 1; any other id leaves sex unchanged.
                if (id == R.id.male_rb) {
                    sex = 0;
                }
                if (id == R.id.famale_rb) {
                    sex = 1;
                }
                intent = new Intent();
                intent.putExtra("key", sex);
                ((EditPersonInfoActivity) activity).onActivityResult(4, Activity.RESULT_OK, intent); // 选择交回打开它的资料页
                Log.d("sex", "" + sex);
                dismiss();
                break;
            default:
                break;
        }
    }
}
