/*
 * Wraps a Dialog that uses the loading layout and style. A touch outside does not close it, and
 * the back or home key closes it.
 */
package com.evtebex.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evtebex.android.R;

import java.util.HashMap;
import java.util.Map;

public class LoadingDialog {

    private Dialog dialog;
    private Map<Integer, Boolean> pressedKeys = new HashMap<>();
    private Context context;

    public LoadingDialog(Context context) {
        setup(context);
    }

    public void setup(Context context) {
        // The context is stored so that setup can be called again to build a new dialog on a
        // different context.
        this.context = context;
        dialog = new Dialog(this.context, R.style.loading_dialog);
        dialog.setContentView(R.layout.widget_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Other keys return false, so the dialog's default key handling still applies to
                // them.
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK
                        || keyCode == KeyEvent.KEYCODE_HOME) {
                    // Dismisses instead of cancelling, so any cancel listener attached later would
                    // not be called.
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }
}
