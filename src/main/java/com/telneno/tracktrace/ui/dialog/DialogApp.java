/*
 * Builds and shows an alert from the dialog_alert layout with a header, a message and up to two
 * buttons. The cancel flags and the auto-dismiss flag are set beforehand, through the constructor
 * or the setters, and are read on each showAlertDialog call. A null argument hides its view,
 * except a null header, which falls back to the app name. A tap on either button forwards to the
 * optional callback. The positive button closes the dialog only while isDismiss is true, so a
 * caller can keep the dialog open and close it later through getDialog().
 */
package com.telneno.tracktrace.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import com.telneno.tracktrace.R;
import com.telneno.tracktrace.util.ValidateUtils;

public class DialogApp {
    private Dialog dialog;
    private Context mContext;
    /**
     * Passed to Dialog.setCancelable, which controls the back key; it is false unless set.
     */
    private boolean flag;
    /**
     * Passed to setCanceledOnTouchOutside; it is false unless set.
     */
    private boolean cancel;
    /**
     * Read when the positive button is tapped, not when the dialog is shown, so changing it
     * affects a dialog that is already open.
     */
    private boolean isDismiss = true;

    public DialogApp(Context context) {
        this.mContext = context;
    }

    public DialogApp(Context context, boolean flag, boolean cancel) {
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

    public void showAlertDialog(String header, String message, String negative, String positive, AlertDialogCallback alertDialogCallback) {
        // The buttons close the dialog they belong to, even after a later call replaces the field.
        Dialog dialog = new Dialog(mContext, R.style.CustomDialogAnimation);
        this.dialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_alert, null, false);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(flag);

        Space spacer = v.findViewById(R.id.spacer);
        TextView tv_header = v.findViewById(R.id.tv_header);
        TextView tv_message = v.findViewById(R.id.tv_message);
        Button btn_negative = v.findViewById(R.id.btn_negative);
        Button btn_positive = v.findViewById(R.id.btn_positive);

        // The spacer is hidden whenever fewer than two buttons are shown.
        if (negative == null || positive == null) {
            spacer.setVisibility(View.GONE);
        }

        if (negative == null) {
            btn_negative.setVisibility(View.GONE);
        }

        if (positive == null) {
            btn_positive.setVisibility(View.GONE);
        }

        if (message == null) {
            tv_message.setVisibility(View.GONE);
        }

        if (header == null) {
            tv_header.setText(mContext.getString(R.string.app_name));
        } else {
            tv_header.setText(ValidateUtils.value(header));
        }

        tv_message.setText(ValidateUtils.value(message));
        btn_negative.setText(ValidateUtils.value(negative));
        btn_positive.setText(ValidateUtils.value(positive));

        // The negative button always closes the dialog before it calls the callback.
        btn_negative.setOnClickListener(view -> {
            dialog.dismiss();
            if (alertDialogCallback != null) {
                alertDialogCallback.ClickNegative();
            }
        });

        btn_positive.setOnClickListener(view -> {
            if (isDismiss) {
                dialog.dismiss();
            }
            if (alertDialogCallback != null) {
                alertDialogCallback.ClickPositive();
            }
        });

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Returns the dialog from the most recent showAlertDialog call, or null before the first one.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Click callbacks for the two buttons; either may be left empty, and the whole callback may be
     * null.
     */
    public interface AlertDialogCallback {
        void ClickNegative();

        void ClickPositive();
    }
}
