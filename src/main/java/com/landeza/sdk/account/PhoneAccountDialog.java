/*
 * One dialog for two flows, chosen by the mode argument: phone registration and password reset.
 * Both use the same layout, request a code for the phone number, check the form locally and send
 * the request. onReply branches on the request id. A code reply only shows a toast, and a
 * registration reply goes through the shared login path. A reset reply updates a saved account and
 * switches to the login dialog.
 */
package com.landeza.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.sdk.api.UserManager;
import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.utils.encrypt.CryptogramUtil;
import com.landeza.sdk.utils.encrypt.RSAUtils;
import com.landeza.sdk.utils.sharedprefer.SharedPreferUtil;
import com.landeza.sdk.utils.string.ResourceUtil;

import org.json.JSONObject;

/**
 * 手机注册 (注册成功即登录) 和找回密码 (成功后回到账号登录): 手机号、验证码、密码。
 */
public class PhoneAccountDialog extends AccountDialog {

    /**
     * Values for the mode argument; any value other than MODE_REGISTER behaves as a reset.
     */
    public static final int MODE_REGISTER = 0;
    public static final int MODE_RESET_PASSWORD = 1;

    /**
     * Set from the arguments in onCreateView and read by the view texts, submit and onReply's
     * branches.
     */
    private boolean register;
    private EditText vPhoneEt;
    private EditText vCodeEt;
    private EditText vPasswordEt;
    /**
     * Phone number of the last submitted form; on the reset reply it is the key used to find the
     * saved account.
     */
    private String mPhone;

    /**
     * The mode is stored in the fragment's arguments, which the platform keeps when the fragment
     * is recreated.
     */
    public static PhoneAccountDialog newInstance(int mode) {
        PhoneAccountDialog dialog = new PhoneAccountDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        register = getArguments().getInt("mode") == MODE_REGISTER;
        View root = inflater.inflate(ResourceUtil.getLayoutId(instance, "zy_phone_account"), container, false);
        ((TextView) find(root, "zy_tv_title")).setText(register ? "手机注册" : "找回密码");
        vPhoneEt = (EditText) find(root, "zy_login_username_et");
        vCodeEt = (EditText) find(root, "zy_code_et");
        vPasswordEt = (EditText) find(root, "zy_login_password_et");
        vPasswordEt.setHint(register ? "请设置密码（至少6位）" : "请输入新密码（至少6位）");
        find(root, "zy_login_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLogin();
            }
        });
        find(root, "btn_verification_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is only checked for being non-empty and exactly 11 characters long;
                // the reply comes back to onReply as PHONE_VERIFICATION.
                String phone = vPhoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    toast("input_your_phone_number");
                } else if (phone.length() != 11) {
                    toast("input_your_right_phone_number");
                } else {
                    SDKGamesManager.getInstance().getUserManager().getPhoneVerification(phone);
                }
            }
        });
        Button submit = (Button) find(root, "zy_login_btn");
        submit.setText(register ? "注册并登录" : "重置密码");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return root;
    }

    private void submit() {
        String phone = vPhoneEt.getText().toString().trim();
        String code = vCodeEt.getText().toString().trim();
        String password = vPasswordEt.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty phone or code, phone length not
        // 11, empty password, password under 6 characters. For example an 11-digit phone, a code
        // and password "abc12" (5 characters) show the length error and send nothing.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            toast("ui_input_nothing_err");
            return;
        } else if (phone.length() != 11) {
            toast("ui_input_phone_err");
            return;
        } else if (password.equals("")) {
            toast("error_003_password_empty");
            return;
        } else if (password.length() < 6) {
            toast("error_005_password_length");
            return;
        }
        // Kept for the reply: mPassword is used by onLoginReply or the reset update, and mPhone
        // finds the saved account.
        mPhone = phone;
        mPassword = password;
        UserManager userManager = SDKGamesManager.getInstance().getUserManager();
        if (register) {
            // registerType 1 (phone account) with the phone as both user name and phone,
            // accountType 2, the code and no third-party id; the server gets the MD5 of the
            // password.
            userManager.register(1, phone, CryptogramUtil.encryptMD5(password), 2, phone, code, null);
        } else {
            userManager.resetPassword(phone, code, CryptogramUtil.encryptMD5(password));
        }
    }

    @Override
    protected void onReply(int what, JSONObject json) {
        // Success means code 200; a reply that failed to parse arrives as an empty object and
        // counts as failure.
        boolean ok = json.optInt("code") == 200;
        if (what == UserManager.PHONE_VERIFICATION) {
            if (ok) {
                Toast.makeText(instance, "验证码已发送至您的手机，请注意查收", Toast.LENGTH_SHORT).show();
            } else {
                toastError(json);
            }
        } else if (what == UserManager.REGISTER) {
            if (ok) {
                // Only a successful registration is reported to analytics. The reply then goes
                // through onLoginReply either way, so a failure reaches loginFail and the error
                // toast.
                SDKGamesManager.getInstance().getDataAnalysis().onRegisterSuccess(instance);
            }
            onLoginReply(json);
        } else if (what == UserManager.RESET_PASSWORD) {
            if (!ok) {
                toastError(json);
                return;
            }
            // 已保存的该手机账号改用新密码
            if (SharedPreferUtil.getUserList(instance).containsKey(mPhone)) {
                // Only an account already saved under this phone number is updated, and the bean
                // carries just the name and the RSA-encoded new password.
                UserInfoBean bean = new UserInfoBean();
                bean.setUserName(mPhone);
                bean.setUserPassword(RSAUtils.rsaEncode(mPassword));
                SharedPreferUtil.setUserList(instance, bean);
            }
            Toast.makeText(instance, "密码重置成功，请使用新密码登录", Toast.LENGTH_SHORT).show();
            // A reset does not log in; the user signs in again from a new login dialog.
            dismissAllowingStateLoss();
            DialogManager.getInstance().showLoginDialog(instance);
        }
    }

    /**
     * Looks up a view by its resource name through ResourceUtil.
     */
    private View find(View root, String id) {
        return root.findViewById(ResourceUtil.getId(instance, id));
    }

    /**
     * Shows the string resource with the given name.
     */
    private void toast(String stringName) {
        Toast.makeText(instance, ResourceUtil.getStringId(instance, stringName), Toast.LENGTH_SHORT).show();
    }
}
