/*
 * Base dialog for the account screens. On creation it registers itself through addSDKListener;
 * UserManager delivers account replies to SDKGamesManager.sdkCallbacks through onFinished, which
 * parses the text as JSON and passes it to the subclass's onReply with the request id. A subclass
 * sets mPassword to the plain password before it sends a login or register request, then hands the
 * reply to onLoginReply. On success onLoginReply saves the account, updates the SDK's managers,
 * tells the game and closes the dialog. The back key and cancelLogin end the flow with
 * loginCancel.
 */
package com.landeza.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.callbacK.IDispatcherCallback;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.utils.Cache;
import com.landeza.sdk.utils.encrypt.RSAUtils;
import com.landeza.sdk.utils.sharedprefer.SharedPreferUtil;
import com.landeza.sdk.utils.string.ResourceUtil;
import com.landeza.sdk.utils.string.StringUtil;
import com.landeza.sdk.utils.userinfo.UserUtil;
import com.zenvario.sdk.manager.AuthManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册、找回密码和自动登录共用的登录流程: 收到服务器回复后保存账号并通知游戏。
 */
public abstract class AccountDialog extends DialogFragment implements IDispatcherCallback {

    /**
     * The hosting activity, taken in onCreate; it is the context for resources and toasts and is
     * passed on to the next screens.
     */
    protected Activity instance;
    /**
     * 明文密码, 登录成功后加密保存到历史账号。
     */
    protected String mPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getActivity();
        // STYLE_NO_FRAME drops the standard dialog frame, and the theme comes from the style
        // resource named dialog, looked up by name.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtil.getStyleId(instance, "dialog"));
        // Replies to account requests can reach this dialog only after this call, so requests sent
        // from a subclass's onCreate must follow super.onCreate.
        SDKGamesManager.addSDKListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The back key is consumed (true) and turned into a cancel, so the game hears loginCancel
        // instead of the dialog closing silently; other keys return false and keep their default
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelLogin();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * 返回或关闭: 通知游戏取消登录, 之后不再处理本对话框的回复。
     */
    protected void cancelLogin() {
        // The listener is dropped only if it is still this dialog, so a dialog that registered
        // later keeps receiving its replies.
        if (SDKGamesManager.sdkCallbacks == this) {
            SDKGamesManager.removeSDKListener();
        }
        SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginCancel();
        dismissAllowingStateLoss();
    }

    @Override
    public void onFinished(int what, String result) {
        // A reply that is not valid JSON becomes an empty object so onReply still runs;
        // optInt("code") on it gives 0, which the checks for 200 treat as failure.
        try {
            onReply(what, new JSONObject(result));
        } catch (JSONException e) {
            e.printStackTrace();
            onReply(what, new JSONObject());
        }
    }

    /**
     * 服务器的回复, what 为 UserManager 的请求号。
     */
    protected abstract void onReply(int what, JSONObject json);

    /**
     * 处理登录或注册的回复: 200 登录成功, 其他为登录失败。
     */
    protected void onLoginReply(JSONObject json) {
        // Any code other than 200 takes the failure path, including a missing code, for which
        // optInt gives 0.
        if (json.optInt("code") != 200) {
            onLoginFail(json);
            return;
        }
        // The bean is built from the reply together with the RSA-encoded password for the saved
        // account list; if it is null the method returns here, and the game is not told and the
        // dialog stays open.
        final UserInfoBean bean = UserUtil.getUserInfo(instance, json, RSAUtils.rsaEncode(mPassword));
        if (bean == null) {
            return;
        }
        SDKGamesManager manager = SDKGamesManager.getInstance();
        // The login time is stored in Cache under loginDate, in milliseconds since the epoch.
        Cache.getInstance(instance).put("loginDate", new Date().getTime());
        SharedPreferUtil.setUserList(instance, bean);
        manager.getGameBarManager().setLogin(true);
        // userType 0 marks the account as a guest in the game bar.
        manager.getGameBarManager().setVistor(bean.getUserType() == 0);
        manager.getUserManager().setUserBean(bean);
        manager.getLoginSuccessView().show();
        // The game receives the session token from the reply.
        manager.getSdkManager().getLoginCallBack().loginSuccess(bean.getToken());
        manager.showFloat();
        manager.getDataAnalysis().onLoginSuccess(instance);
        // Copied to a final local so the delayed Runnable below can use it after this dialog has
        // been dismissed.
        final Activity activity = instance;
        // Posted 1000 ms later on the main looper, so it runs after this method has shown the
        // success view and dismissed the dialog; the user id is sent as a string.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                //防沉迷验证
                AuthManager.getInstance().checkVerifyStatus(activity, bean.getUserId() + "", bean.getAppKey());
            }
        }, 1000);
        dismissAllowingStateLoss();
    }

    /**
     * Default failure handling: loginFail goes to the game, then the error toast is shown, and the
     * dialog stays open for another try.
     */
    protected void onLoginFail(JSONObject json) {
        SDKGamesManager.getInstance().getSdkManager().getLoginCallBack().loginFail();
        toastError(json);
    }

    /**
     * 提示服务器的 error_msg, 没有时提示错误码。
     */
    protected void toastError(JSONObject json) {
        String errorMsg = json.optString("error_msg");
        if (TextUtils.isEmpty(errorMsg)) {
            StringUtil.ToastHint(json.optInt("code"), instance);
        } else {
            Toast.makeText(instance, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFault(int code, int resId) {
        // No connection: only a toast with the given string resource. The request id is not used,
        // the game is not told, and the dialog stays open.
        Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
    }
}
