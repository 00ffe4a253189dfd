/*
 * A modal dialog with an indeterminate spinner beside a message, built in code rather than
 * inflated from XML; setMessage can change the text any time after construction, and touches
 * outside the dialog do not close it.
 */
package com.milavio.qrcode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavio.qrcode.R;

/**
 * 加载提示框：转圈 + 提示文字
 */
public class CustomProgressDialog extends Dialog {
    private TextView tvMessage;

    public CustomProgressDialog(Context context) {
        super(context, R.style.custom_dialog);
        // 16dp converted by hand: density 2.0 gives 32 px, and the cast drops any fraction.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        // getContext() is the dialog's context themed with custom_dialog, so the spinner and text
        // take that theme.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getContext()));
        tvMessage = new TextView(getContext());
        // Left padding only, to space the text from the spinner.
        tvMessage.setPadding(padding, 0, 0, 0);
        layout.addView(tvMessage);
        setContentView(layout);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
