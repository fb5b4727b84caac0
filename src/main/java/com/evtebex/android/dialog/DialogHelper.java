/*
 * Builds custom-layout alert dialogs for an Activity. createDialog inflates the layout, shows the
 * dialog sized to 80% of the display width and 40% of its height, and fills in the title, message
 * and two button labels. The confirm button gets the caller's listener, and the cancel button
 * always dismisses. Each show method builds a new dialog and stores it in the dialog field, which
 * dismiss and showIfHidden then act on. A dialog replaced in that field can no longer be reached
 * through this class.
 */
package com.evtebex.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evtebex.android.R;

/**
 * AlertDialog弹框提示类
 */
public class DialogHelper {

    private Activity activity;
    /**
     * Holds the latest dialog built. It is null until a show method or the listener constructor
     * runs, which is why dismiss and showIfHidden check for null.
     */
    AlertDialog dialog;

    /**
     * 构造方法
     */
    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 构造方法
     *
     * @param listener 点击之后的操作
     */
    public DialogHelper(Activity activity, OnClickListener listener) {
        this.activity = activity;
        // createDialog has already shown this login prompt, so isShowing is true here and the
        // prompt is cancelled at once. It stays built in the field until showIfHidden displays it.
        dialog = createDialog(dialog, "提示", "此操作需要先登录，是否登录？", "否", "是", listener);
        if(dialog.isShowing()){
            dialog.cancel();
        }
    }

    private AlertDialog createDialog(AlertDialog dialog, String title, String content, String cancel, String confirm, final OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_Fullscreen);
        View view = LayoutInflater.from(activity).inflate(R.layout.update_alertdialog, null);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);// 标题
        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);// 内容
        Button dialog_btn_sure = (Button) view.findViewById(R.id.dialog_btn_sure);// 确定
        Button dialog_btn_cancel = (Button) view.findViewById(R.id.dialog_btn_cancel);// 取消
        final AlertDialog alertDialog = builder.create();

        // The dialog is shown before its size and content view are set. The size comes from the
        // display: a 1080x1920 display gives a window 864 wide and 768 high.
        alertDialog.show();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        alertDialog.getWindow().setAttributes(p); // 设置生效
        alertDialog.getWindow().setContentView(view);
        dialog_title.setText(title);
        dialog_content.setText(content);
        dialog_btn_cancel.setText(cancel);
        dialog_btn_sure.setText(confirm);
        // A null listener, as passed by showMessage and showWithButton, gives the confirm button
        // no action, so only the cancel button closes those dialogs.
        dialog_btn_sure.setOnClickListener(listener);
        dialog_btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        return alertDialog;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public void showMessage(String content) {
        dialog = createDialog(dialog, "提示", content, "", "", null);
        dialog.show();
    }

    public void showWithButton(String title, String content, String confirm) {
        dialog = createDialog(dialog, title, content, "", confirm, null);
        dialog.show();
    }

    public void showConfirm(String title, String content, String cancel, String confirm, OnClickListener listener) {
        dialog = createDialog(dialog, title, content, cancel, confirm, listener);
        dialog.show();
    }

    public void showIfHidden() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
