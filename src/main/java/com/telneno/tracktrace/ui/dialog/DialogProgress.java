/*
 * Shows a dialog built from the dialog_progress layout with a single line of text. Nothing here
 * closes it, so the caller closes it through getDialog(). Whether it can be cancelled depends on
 * the flag and cancel values set before showAlertDialog. With the one-argument constructor both
 * are false, so the dialog ignores the back key and taps outside it.
 */
package com.telneno.tracktrace.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telneno.tracktrace.R;

public class DialogProgress {
    private Dialog dialog;
    private Context mContext;
    private boolean flag;
    private boolean cancel;
    private boolean isDismiss = true;

    public DialogProgress(Context context) {
        this.mContext = context;
    }

    public DialogProgress(Context context, boolean flag, boolean cancel) {
        this.mContext = context;
        this.flag = flag;
        this.cancel = cancel;
    }

    public void setCancelable(boolean flag) {
        this.flag = flag;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.cancel = cancel;
    }

    public void setDismiss(boolean dismiss) {
        isDismiss = dismiss;
    }

    public void showAlertDialog(String text) {
        // Each call creates a new dialog and overwrites the field, so getDialog only reaches the
        // latest one; close it before showing another.
        dialog = new Dialog(mContext, R.style.CustomDialogAnimation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null, false);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(flag);

        TextView tv_text = v.findViewById(R.id.tv_text);
        tv_text.setText(text);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
