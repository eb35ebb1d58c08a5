/*
 * Builds a white vertical popup in code, with a centred title, a centred message and a row of
 * buttons, and shows it as a Dialog. builder() creates the Dialog and every view, so it must run
 * before any setter or show(); otherwise those calls hit null fields. The setters fill the views
 * and return the same object, so calls can be chained. Each setPositiveButton or setNegativeButton
 * call adds one more equally wide button, and its click runs the given listener and then closes
 * the dialog.
 */
package com.landeza.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeza.sdk.utils.string.ResourceUtil;

/**
 * 提示框: 标题、内容和至多两个按钮 (ids zy_alert_title, zy_alert_msg, zy_alert_positive,
 * zy_alert_negative); 按钮先执行各自的监听再关闭提示框。
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView title;
    private TextView msg;
    private LinearLayout buttons;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        // The style is looked up by the name "dialog" through ResourceUtil. The padding values
        // below are raw pixels.
        dialog = new Dialog(context, ResourceUtil.getStyleId(context, "dialog"));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 30, 40, 20);
        root.setBackgroundColor(Color.WHITE);
        title = text("zy_alert_title", 18);
        msg = text("zy_alert_msg", 15);
        // No orientation is set, so the row keeps LinearLayout's horizontal default and the
        // buttons sit side by side.
        buttons = new LinearLayout(context);
        root.addView(title);
        root.addView(msg);
        root.addView(buttons);
        dialog.setContentView(root);
        return this;
    }

    public AlertDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public AlertDialog setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        button("zy_alert_positive", text, listener, Color.parseColor("#B35000"));
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        button("zy_alert_negative", text, listener, Color.DKGRAY);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView text(String id, int size) {
        TextView view = new TextView(context);
        view.setId(ResourceUtil.getId(context, id));
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 0, 0, 20);
        return view;
    }

    private void button(String id, String text, final View.OnClickListener listener, int color) {
        Button button = new Button(context);
        button.setId(ResourceUtil.getId(context, id));
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and the click then only closes the dialog. If the
                // listener throws, dismiss is not reached.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        // A width of 0 with weight 1 shares the row equally: one button fills it and two take half
        // each, less 10 px margins on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(10, 0, 10, 0);
        buttons.addView(button, params);
    }
}
