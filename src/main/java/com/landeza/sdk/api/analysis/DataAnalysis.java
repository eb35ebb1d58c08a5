/*
 * Each on* method maps one login-flow step to a fixed event name for report, which posts it with
 * the app id, device id and user id to "event/report". Both callbacks are empty, so a failed post
 * is dropped without retry.
 */
package com.landeza.sdk.api.analysis;

import android.app.Activity;

import com.landeza.sdk.api.MainThreadCallback;
import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the login flow's events to the backend; replies are not read.
 */
public class DataAnalysis {

    public DataAnalysis(Activity activity) {
    }

    public void onOpenLogin(Activity activity) {
        report(activity, "openLogin");
    }

    public void onClickLogin(Activity activity) {
        report(activity, "clickLogin");
    }

    public void onFastRegister(Activity activity) {
        report(activity, "fastRegister");
    }

    public void onLoginSuccess(Activity activity) {
        report(activity, "loginSuccess");
    }

    public void onLoginFail(Activity activity) {
        report(activity, "loginFail");
    }

    public void onRegisterSuccess(Activity activity) {
        report(activity, "registerSuccess");
    }

    private void report(Activity activity, String event) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("event", event);
        // Properties must be loaded into SDKGamesManager before any report, as getPropertiesBean()
        // is used here without a null check.
        params.put("appId", SDKGamesManager.getInstance().getPropertiesBean().getAppId());
        params.put("deviceNo", DeviceUtil.getDeviceId(activity));
        UserInfoBean user = SDKGamesManager.getInstance().getUserManager().getUserBean();
        // With no user bean the userId goes out as an empty string, so all four keys are always
        // present in the request.
        params.put("userId", user == null ? "" : String.valueOf(user.getUserId()));
        MainThreadCallback.post("event/report", params, new MainThreadCallback() {
            @Override
            protected void onReply(String content) {
            }

            @Override
            protected void onFailure() {
            }
        });
    }
}
