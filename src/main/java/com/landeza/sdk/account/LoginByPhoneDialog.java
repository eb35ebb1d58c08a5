/*
 * Shows a phone login dialog: the user types an 11-character number, asks the server for a
 * verification code, then logs in with that number and code, or taps a quick-login area that logs
 * in with the account stored for this device or registers a new one. The fragment registers itself
 * as the SDK listener in onCreate, so UserManager replies come back through onFinished or onFault.
 * These update the cache, shared preferences, local database and game bar flags, then post a
 * Message to the handler. The handler hides the loading dialog and shows a toast or completes the
 * login. Message.what picks success (0), failure (1) or network fault (2), and arg1/arg2 tags pick
 * the branch.
 */
package com.landeza.sdk.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.sdk.api.UserManager;
import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.callbacK.IDispatcherCallback;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.utils.Cache;
import com.landeza.sdk.utils.DeviceUtil;
import com.landeza.sdk.utils.RandomUtil;
import com.landeza.sdk.utils.encrypt.CryptogramUtil;
import com.landeza.sdk.utils.encrypt.RSAUtils;
import com.landeza.sdk.utils.http.NetWorkUtils;
import com.landeza.sdk.utils.sharedprefer.SharedPreferUtil;
import com.landeza.sdk.utils.string.ResourceUtil;
import com.landeza.sdk.utils.string.StringUtil;
import com.landeza.sdk.utils.userinfo.UserUtil;
import com.landeza.sdk.widget.CustomProgressDialog;
import com.landeza.sdk.widget.FlippingLoadingDialog;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册登录
 *
 */

public class LoginByPhoneDialog extends DialogFragment implements IDispatcherCallback {

    private static final String TAG = LoginByPhoneDialog.class.getName();
    /**
     * Host activity, captured in onCreate; every resource lookup, toast and dialog uses it, so it
     * is null until onCreate has run.
     */
    private Activity instance;
    private EditText vLoginUserNameEt;
    private EditText vLoginPasswordEt;
    private Button btn_getVerificationCode;
    private RelativeLayout zy_quikly_login;
    private CustomProgressDialog vPdDialog;
    private FlippingLoadingDialog mLoadingDialog;
    /**
     * Filled by onFinished on a successful reply and read by the handler when the delayed arg1 37
     * message arrives 1.5 s later; if it is still null there, the login is not completed.
     */
    private UserInfoBean userInfoBean;
    /**
     * Plain password for the quick-login path, set just before login or register, then RSA-encoded
     * in the default branch of onFinished so the saved user record carries it.
     */
    private String mPassword;
    /**
     * Created in initView as 60000 ms total with 1000 ms ticks, so the code button counts down
     * about 60 seconds once per second.
     */
    private TimeCount timer;

    /**
     * Arguments are an empty Bundle; the dialog needs no parameters.
     */
    public static LoginByPhoneDialog newInstance() {
        LoginByPhoneDialog loginDialog = new LoginByPhoneDialog();
        Bundle args = new Bundle();
        loginDialog.setArguments(args);
        return loginDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name through ResourceUtil using instance, which is already set
        // because onCreate runs before onCreateView.
        View view = inflater.inflate(ResourceUtil.getLayoutId(this.instance, "zy_login_by_phone"), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getActivity();
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtil.getStyleId(instance, "dialog"));
        // Registering here routes UserManager replies to onFinished and onFault; the float is
        // hidden until the success branch of the handler calls showFloat.
        SDKGamesManager.addSDKListener(this);
        SDKGamesManager.getInstance().dismissFloat();
        SDKGamesManager.getInstance().getDataAnalysis().onOpenLogin(instance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener only while this dialog is still the registered one, so a listener
        // that replaced it stays in place.
        if (SDKGamesManager.sdkCallbacks == this) {
            SDKGamesManager.removeSDKListener();
        }
    }

    private void initView(View view) {
        //实例化
        timer = new TimeCount(60000, 1000);
        TextView vLoginTitleTv = (TextView) view.findViewById(ResourceUtil.getId(instance, "zy_tv_title"));
        vLoginTitleTv.setText(instance.getString(ResourceUtil.getStringId(instance, "ui_login_phone")));
        zy_quikly_login = (RelativeLayout) view.findViewById(ResourceUtil.getId(instance, "zy_quikly_login"));
        zy_quikly_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection, or without a database helper, the tap does nothing
                // beyond the toast, and no loading dialog is shown.
                if (!NetWorkUtils.isNetworkConnect(instance)) {
                    Toast.makeText(instance, ResourceUtil.getStringId(instance, "error_net_not_connected"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (SDKGamesManager.getInstance().getDbHelper() == null) {
                    return;
                }
                showLoadingDialog(getResources().getString(ResourceUtil.getStringId(instance, "zy_account_autologin_now_logining")));

                // The lookup runs 100 ms later through the handler, after the loading dialog has
                // been asked to show.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String deviceId = DeviceUtil.getDeviceId(instance);
                        if (SDKGamesManager.getInstance().getDbHelper() != null) {
                            // The key is the MD5 of StringUtil.PRE_PWD joined to the device id,
                            // the same key the default branch of onFinished writes under, so this
                            // finds the account saved for this device.
                            UserInfoBean userInfo = SDKGamesManager.getInstance().getDbHelper().query(CryptogramUtil.encryptMD5(
                                    StringUtil.PRE_PWD + deviceId));
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())
                                    && !TextUtils.isEmpty(userInfo.getUserPassword())) {
                                // Stored passwords are RSA-encoded; the decoded value is kept in
                                // mPassword and its MD5 is sent to login.
                                mPassword = RSAUtils.rsaDecode(userInfo.getUserPassword());
                                SDKGamesManager.getInstance().getUserManager().login(userInfo.getUserName(), CryptogramUtil.encryptMD5(mPassword), 0);
                            } else {
                                // With no usable stored account, an 8-character random password is
                                // made and a register call goes out with type 2 and an empty name;
                                // mPassword is kept so the reply handler can store it.
                                mPassword = RandomUtil.genRandomNum(8);
                                SDKGamesManager.getInstance().getUserManager().register(2, "", CryptogramUtil.encryptMD5(mPassword), 0, "", "", null);
                                SDKGamesManager.getInstance().getDataAnalysis().onFastRegister(instance);
                            }
                        }
                    }
                }, 100);
            }
        });

        vLoginUserNameEt = (EditText) view.findViewById(ResourceUtil.getId(instance, "zy_login_username_et"));
        vLoginPasswordEt = (EditText) view.findViewById(ResourceUtil.getId(instance, "zy_login_password_et"));
        Button btn_phone_regist = (Button) view.findViewById(ResourceUtil.getId(instance, "btn_phone_regist"));
        btn_phone_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons swap to another dialog; this one closes, with state loss allowed
                // here, and the register dialog opens.
                dismissAllowingStateLoss();
                DialogManager.getInstance().showRegisterPhoneDialog(instance);
            }
        });

        View btn_account_login = view.findViewById(ResourceUtil.getId(instance, "btn_account_login"));
        btn_account_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.getInstance().showLoginDialog(instance);
                dismiss();
            }
        });

        vLoginUserNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the phone number clears the code field, so a code typed for one
                // number is not sent with another.
                vLoginPasswordEt.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        vLoginPasswordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    String username = vLoginUserNameEt.getText().toString().trim();
                }
                return false;
            }
        });

        view.findViewById(ResourceUtil.getId(instance, "zy_login_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow reports a cancelled login to the game's login callback before
                // closing.
                SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginCancel();
                dismiss();
            }
        });

        view.findViewById(ResourceUtil.getId(instance, "back_login")).setVisibility(View.GONE);

        view.findViewById(ResourceUtil.getId(instance, "back_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginCancel();
                dismiss();
            }
        });

        Button btn = (Button) view.findViewById(ResourceUtil.getId(this.instance, "zy_login_btn"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both trimmed fields must be non-empty, and the number must be exactly 11
                // characters; for example "1380013800" has 10 and is rejected. Only the length is
                // checked, not the digits.
                String username = vLoginUserNameEt.getText().toString().trim();
                String password = vLoginPasswordEt.getText().toString().trim();
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    if (username.length() != 11) {
                        Toast.makeText(instance, instance.getString(ResourceUtil.getStringId(instance, "ui_input_phone_err")), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showLoadingDialog(getResources().getString(ResourceUtil.getStringId(instance, "zy_account_autologin_now_logining")));

                    // The reply arrives in onFinished, which dismisses the loading dialog through
                    // the handler.
                    SDKGamesManager.getInstance().getUserManager().phoneVerificationCodeLogin(username, password);

                } else {
                    Toast.makeText(instance, instance.getString(ResourceUtil.getStringId(instance, "ui_input_nothing_err")), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 获取验证码
        btn_getVerificationCode = (Button) view.findViewById(ResourceUtil.getId(instance, "btn_verification_code"));
        btn_getVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks as the login button, but with separate messages for an empty number
                // and a wrong-length one.
                String phone = vLoginUserNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(instance, instance.getString(ResourceUtil.getStringId(instance, "input_your_phone_number")), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (phone.length() != 11) {
                    Toast.makeText(instance, instance.getString(ResourceUtil.getStringId(instance, "input_your_right_phone_number")), Toast.LENGTH_SHORT).show();
                    return;
                }
                SDKGamesManager.getInstance().getUserManager().getPhoneVerification(phone);
                // The countdown starts as soon as the request is sent, whatever the server
                // answers, and the button stays unclickable from the first tick.
                timer.start();
            }
        });

        // The hardware back key acts like the back arrow: cancel callback, dismiss, and true to
        // consume the key.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginCancel();
                    dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onFinished(int what, String content) {
        // Each reply must be JSON with an integer "code" compared to HTTP_OK (200); a missing code
        // throws, and the catch below posts what 1 with no obj.
        final Message msg = new Message();
        try {
            JSONObject obj = new JSONObject(content);
            int code = obj.getInt("code");

            switch (what) {
                //验证码登录
                case UserManager.PHONE_CODE_LOGIN:
                    if (code == HttpURLConnection.HTTP_OK) {
                        // If no user can be built from the reply, the method returns without
                        // posting a message, so the handler never runs for this reply.
                        userInfoBean = UserUtil.getUserInfo(instance, obj);
                        if (null == userInfoBean) {
                            return;
                        }
                        // Stores the current time in milliseconds under "loginDate" and adds the
                        // user to the saved user list.
                        Cache.getInstance(instance).put("loginDate", (new Date().getTime()));
                        SharedPreferUtil.setUserList(instance, userInfoBean);
                        SDKGamesManager.getInstance().getGameBarManager().setLogin(true);
                        SDKGamesManager.getInstance().getUserManager().setUserBean(userInfoBean);
                        // User type 0 marks the game bar as a visitor session; any other type
                        // clears that flag.
                        if (userInfoBean.getUserType() == 0) {
                            SDKGamesManager.getInstance().getGameBarManager().setVistor(true);
                        } else {
                            SDKGamesManager.getInstance().getGameBarManager().setVistor(false);
                        }
                        // what 0 with arg1 37 tells the handler to finish the login after 1500 ms;
                        // the success analytics call below fires at once, before that.
                        msg.what = 0;
                        msg.arg1 = 37;
                        msg.obj = obj;
                        handler.sendMessageDelayed(msg, 1500);

                        SDKGamesManager.getInstance().getDataAnalysis().onLoginSuccess(instance);

                    } else {
                        //请求失败。
                        msg.what = 1;
                        // arg2 35 makes the handler fall back to the verification-login failure
                        // text when the server sends no error_msg.
                        msg.arg1 = code;
                        msg.arg2 = 35;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                    break;
                case UserManager.PHONE_VERIFICATION://手机请求验证码
                    // optString gives an empty string when error_msg is absent; the value is
                    // logged for every reply, successful ones too.
                    String errorMsg = obj.optString("error_msg");
                    Log.e(TAG, errorMsg);
                    if (code == HttpURLConnection.HTTP_OK) {
                        // Success uses arg1 36, which the handler shows as "code sent"; failure
                        // uses arg2 34 for the send-failed fallback text.
                        msg.what = 0;
                        msg.arg1 = 36;
                        msg.obj = obj;
                    } else {
                        msg.what = 1;
                        msg.arg1 = code;
                        msg.arg2 = 34;
                        msg.obj = obj;
                    }
                    handler.sendMessage(msg);
                    break;
                // Every other request id lands here, including the login and register calls made
                // by the quick-login area.
                default:
                    if (code == HttpURLConnection.HTTP_OK) {
                        // Passing the RSA-encoded mPassword makes the stored record carry the
                        // password in the encoded form the quick-login query later decodes.
                        userInfoBean = UserUtil.getUserInfo(instance, obj, RSAUtils.rsaEncode(mPassword));
                        if (null == userInfoBean) {
                            return;
                        }
                        Cache.getInstance(instance).put("loginDate", (new Date().getTime()));
                        SharedPreferUtil.setUserList(instance, userInfoBean);

                        // 100 ms later, queryExistUserByAppId decides insert or update; a visitor
                        // (type 0) is always written under the device key, while other types are
                        // only updated when already present, so a new type-1 account is not saved
                        // here.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean isUpdate = SDKGamesManager.getInstance().getDbHelper()
                                        .queryExistUserByAppId(userInfoBean.getUserId());
                                if (userInfoBean.getUserType() == 0) {
                                    SDKGamesManager.getInstance().getDbHelper()
                                            .insertOrUpdate(CryptogramUtil.encryptMD5(StringUtil.PRE_PWD + DeviceUtil.getDeviceId(instance)),
                                                    userInfoBean, isUpdate);
                                } else if (isUpdate) {
                                    SDKGamesManager.getInstance().getDbHelper()
                                            .insertOrUpdate(CryptogramUtil.encryptMD5(StringUtil.PRE_PWD + DeviceUtil.getDeviceId(instance)),
                                                    userInfoBean, true);

                                }
                            }
                        }, 100);
                        SDKGamesManager.getInstance().getGameBarManager().setLogin(true);
                        SDKGamesManager.getInstance().getUserManager().setUserBean(userInfoBean);
                        // arg2 is 0 for a visitor and 1 otherwise; a visitor's type is also cached
                        // under the user name as the string "0".
                        msg.what = 0;
                        msg.arg1 = 37;
                        if (userInfoBean.getUserType() == 0) {
                            msg.arg2 = 0;
                            SDKGamesManager.getInstance().getGameBarManager().setVistor(true);
                            Cache.getInstance(instance).put(userInfoBean.getUserName(), userInfoBean.getUserType() + "");
                        } else {
                            msg.arg2 = 1;
                            SDKGamesManager.getInstance().getGameBarManager().setVistor(false);

                        }
                        handler.sendMessageDelayed(msg, 1500);
                        SDKGamesManager.getInstance().getDataAnalysis().onLoginSuccess(instance);
                    } else {
                        // The status code goes in arg2 and the response in obj, so a server
                        // error_msg is shown when present; onLoginFail records the failure.
                        msg.what = 1;
                        msg.arg2 = code;
                        msg.obj = obj;
                        handler.sendMessage(msg);
                        SDKGamesManager.getInstance().getDataAnalysis().onLoginFail(instance);
                    }
            }
        } catch (JSONException e) {
            // On a parse error the message has no obj and arg2 0, so the handler shows the
            // unknown-error fallback.
            e.printStackTrace();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFault(int what, int code) {
        // Any transport fault becomes what 2; the handler shows the same network-error toast
        // whatever the code is.
        final Message msg = new Message();
        msg.what = 2;
        msg.arg1 = code;
        handler.sendMessage(msg);

    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message hides the loading dialog first, for success, failure and fault alike.
            dismissLoadingDialog();
            switch (msg.what) {
                case 2:
                    Toast.makeText(instance, "网络异常，请检查网络连接状态", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    //请求失败
                    JSONObject obj = (JSONObject) msg.obj;
                    // getString throws when error_msg is missing; the catch leaves errorMsg empty,
                    // and the fallback text is used instead of server text.
                    String errorMsg = "";
                    if (obj != null) {
                        try {
                            errorMsg = obj.getString("error_msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (msg.arg2 == 34) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Toast.makeText(instance, errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(instance, "发送失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.arg2 == 35) {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Toast.makeText(instance, errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(instance, "验证登录失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Toast.makeText(instance, errorMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(instance, "未知错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 0:
                    if (msg.arg1 == 36) {
                        Toast.makeText(instance, "验证码已发送至您的手机，请注意查收", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 37) {
                        // Finishing a login needs the user from onFinished; the float hidden in
                        // onCreate comes back, the success view shows, the game gets the token,
                        // registration analytics fire, and the dialog closes.
                        if (userInfoBean == null) {
                            return;
                        }

                        SDKGamesManager.getInstance().showFloat();
                        SDKGamesManager.getInstance().getLoginSuccessView().show();

                        SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginSuccess(userInfoBean.getToken());
                        SDKGamesManager.getInstance().getDataAnalysis().onRegisterSuccess(instance);
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * loading
     */
    protected void showLoadingDialog(String msg) {
        // The loading dialog is built once with the first text and reused; later calls replace the
        // text unless it is null.
        if (mLoadingDialog == null) {
            mLoadingDialog = new FlippingLoadingDialog(instance, msg);
        }
        if (msg != null) {
            mLoadingDialog.setText(msg);
        }
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Dismisses only when the dialog exists and is showing, so calling this with nothing shown
        // does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * An inner class, so it can reach btn_getVerificationCode and instance of the enclosing
     * dialog.
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            // When time runs out, the button gets its original label back and can be clicked
            // again.
            btn_getVerificationCode.setText(ResourceUtil.getStringId(instance, "get_verification_code"));
            btn_getVerificationCode.setClickable(true);
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds; for example 42500 ms left shows "42秒", and
            // each tick keeps the button unclickable.
            btn_getVerificationCode.setClickable(false);
            btn_getVerificationCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
