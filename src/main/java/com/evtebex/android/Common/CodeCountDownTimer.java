/*
 * Drives a code-request button through a countdown. Each tick disables it and shows the whole
 * seconds left in grey text. On finish it is enabled again, with dark text and a retry label.
 */
package com.evtebex.android.Common;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

public class CodeCountDownTimer extends CountDownTimer {
    private Button button;

    public CodeCountDownTimer(Button button, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.button = button;
            }

    @Override
    public void onFinish() {
        button.setText("重新获取验证码");
        button.setClickable(true);
        button.setBackgroundColor(Color.parseColor("#ffffff"));
        button.setTextColor(Color.parseColor("#ff333333"));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setBackgroundColor(Color.parseColor("#ffffff"));
        button.setClickable(false);
        // Integer division truncates, so 59,400 ms left shows as 59.
        button.setText(millisUntilFinished / 1000 + " 秒后可重新发送");
        button.setTextColor(Color.parseColor("#ff999999"));
    }
}
