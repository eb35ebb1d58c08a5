/*
 * Signs in at once with the userName and plain password from its arguments and shows only a line
 * of text naming the account. A success goes through the shared login path. A server failure or a
 * lost connection shows the error and replaces this dialog with the account login dialog.
 */
package com.landeza.sdk.account;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.utils.encrypt.CryptogramUtil;
import com.landeza.sdk.utils.string.ResourceUtil;

import org.json.JSONObject;

/**
 * 自动登录: 用参数 userName 和明文 password 直接登录; 失败时打开账号登录。
 */
public class AutoLoginDialog extends AccountDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plain password stays in mPassword for onLoginReply to save. The request carries
        // CryptogramUtil.encryptMD5 of it, with loginType 0.
        mPassword = getArguments().getString("password");
        // The request goes out before the view exists; its reply comes back later through
        // onFinished.
        SDKGamesManager.getInstance().getUserManager().login(getArguments().getString("userName"),
                CryptogramUtil.encryptMD5(mPassword), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(instance);
        text.setId(ResourceUtil.getId(instance, "zy_tv_title"));
        text.setText("正在登录 " + getArguments().getString("userName"));
        text.setTextColor(Color.DKGRAY);
        text.setBackgroundColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(60, 40, 60, 40);
        return text;
    }

    @Override
    protected void onReply(int what, JSONObject json) {
        onLoginReply(json);
    }

    @Override
    protected void onLoginFail(JSONObject json) {
        // Unlike the base class, the game gets no loginFail here; the user is moved to the manual
        // login dialog instead.
        toastError(json);
        toLoginDialog();
    }

    @Override
    public void onFault(int code, int resId) {
        super.onFault(code, resId);
        // This dialog closes first, then the login dialog opens on the same activity.
        toLoginDialog();
    }

    private void toLoginDialog() {
        dismissAllowingStateLoss();
        DialogManager.getInstance().showLoginDialog(instance);
    }
}
