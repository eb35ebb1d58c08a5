/*
 * Singleton that opens the SDK's account dialogs as fragments on the given activity's fragment
 * manager, each under a fixed tag. It also builds a web page dialog in code. Only showLoginDialog
 * keeps a reference to what it opened.
 */
package com.landeza.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeza.sdk.utils.string.ResourceUtil;

import java.nio.charset.StandardCharsets;

/**
 * 打开 SDK 的各个对话框。
 */
public class DialogManager {

    private static DialogManager instance;

    /**
     * 最近打开的账号登录框。
     */
    public LoginDialog loginDialog;

    /**
     * The instance is created lazily on first call; synchronized keeps concurrent first calls from
     * creating two.
     */
    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void loginByPhone(Activity activity) {
        show(activity, LoginByPhoneDialog.newInstance(), "LoginByPhoneDialog");
    }

    public void showLoginDialog(Activity activity) {
        // Replaced on every call, so loginDialog points at the newest dialog even if an older one
        // is still showing.
        loginDialog = LoginDialog.newInstance();
        show(activity, loginDialog, LoginDialog.TAG);
    }

    /**
     * bundle: userName 和明文 password。
     */
    public void autoLoginDialog(Activity activity, Bundle bundle) {
        // The bundle becomes the fragment's arguments; AutoLoginDialog reads userName and password
        // from it in onCreate, so both must be set.
        AutoLoginDialog dialog = new AutoLoginDialog();
        dialog.setArguments(bundle);
        show(activity, dialog, "AutoLoginDialog");
    }

    public void showRegisterPhoneDialog(Activity activity) {
        show(activity, PhoneAccountDialog.newInstance(PhoneAccountDialog.MODE_REGISTER), "RegisterPhoneDialog");
    }

    public void forgetPwdDialog(Activity activity) {
        show(activity, PhoneAccountDialog.newInstance(PhoneAccountDialog.MODE_RESET_PASSWORD), "ForgetPwdDialog");
    }

    /**
     * 网页对话框 (网页 zy_web_view, 关闭按钮 zy_web_close)。bundle: url, 有 postdata 时以 POST 提交。
     */
    public void WebViewDialog(Activity activity, Bundle bundle) {
        // Built as a plain Dialog in code: a vertical white layout with the close text on top and
        // the WebView below it.
        final Dialog dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "dialog"));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView close = new TextView(activity);
        close.setId(ResourceUtil.getId(activity, "zy_web_close"));
        close.setText("关闭");
        close.setTextColor(Color.DKGRAY);
        close.setGravity(Gravity.RIGHT);
        close.setPadding(30, 20, 30, 20);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WebView webView = new WebView(activity);
        webView.setId(ResourceUtil.getId(activity, "zy_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = bundle.getString("url");
        String postData = bundle.getString("postdata");
        // With postdata, its UTF-8 bytes are sent as the body of a POST to url; without it, url is
        // loaded normally.
        if (postData != null) {
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }
        root.addView(close);
        // Height 0 with weight 1 lets the WebView take all the height left under the close row.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(root);
        dialog.show();
        // Set after show(), so the match-parent size applies to the shown window and the dialog
        // fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void show(Activity activity, DialogFragment dialog, String tag) {
        // Uses the platform android.app FragmentManager, which matches the
        // android.app.DialogFragment these dialogs extend.
        dialog.show(activity.getFragmentManager(), tag);
    }
}
