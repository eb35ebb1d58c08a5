/*
 * Shows a Dialog with a spinning ProgressBar and a line of grey text to its right, on a white,
 * vertically centred row. setText swaps the text, also while the dialog is showing.
 */
package com.landeza.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landeza.sdk.utils.string.ResourceUtil;

/**
 * 登录等待框: 转圈加一行文字。
 */
public class FlippingLoadingDialog extends Dialog {

    private TextView textView;

    public FlippingLoadingDialog(Context context, String text) {
        super(context, ResourceUtil.getStyleId(context, "dialog"));
        LinearLayout root = new LinearLayout(context);
        // The row keeps the horizontal default, so the spinner comes first and the text, padded 30
        // px on its left, sits beside it.
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(40, 30, 40, 30);
        root.setBackgroundColor(Color.WHITE);
        root.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setPadding(30, 0, 0, 0);
        textView.setText(text);
        root.addView(textView);
        setContentView(root);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
