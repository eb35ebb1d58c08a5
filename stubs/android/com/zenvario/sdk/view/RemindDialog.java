/*
 * Shows a fixed notice in a white, untitled dialog that can't be cancelled; confirming dismisses
 * it, then calls antiSuccess.
 */
package com.zenvario.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvario.sdk.manager.AntiPayCallBack;

/**
 * Stand-in for the reminder dialog of the ZenvaRio anti-addiction kit (an outside SDK no registry
 * serves): shows the anti-addiction notice; its confirm button dismisses the dialog and calls
 * antiSuccess.
 */
public class RemindDialog extends Dialog
{
    public RemindDialog(Context context, final AntiPayCallBack antiPayCallBack)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(40, 40, 40, 40);
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setText("防沉迷提示：根据国家规定，未成年人的游戏时长和每月充值金额都有限制。"
                + "请合理安排时间，适度游戏。");
        layout.addView(text);
        Button confirmButton = new Button(context);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                antiPayCallBack.antiSuccess();
            }
        });
        layout.addView(confirmButton);
        setContentView(layout);
    }
}
