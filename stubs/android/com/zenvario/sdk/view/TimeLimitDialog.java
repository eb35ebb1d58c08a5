package com.zenvario.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the online-time window of the ZenvaRio anti-addiction kit (an outside SDK no
 * registry serves): tells the player that today's play time is used up, on the kit's
 * dialogBackground. It can't be cancelled; with showSwitchAccountButton, its switch-account button
 * closes it so that another account can play.
 */
public class TimeLimitDialog extends Dialog
{
    public TimeLimitDialog(Context context, String background, boolean showSwitchAccountButton)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor(background));
        layout.setPadding(40, 40, 40, 40);
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setText("今日游戏时间已用完，请明天再来。");
        layout.addView(text);
        if (showSwitchAccountButton)
        {
            Button switchButton = new Button(context);
            switchButton.setText("切换账号");
            switchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
            layout.addView(switchButton);
        }
        setContentView(layout);
    }
}
