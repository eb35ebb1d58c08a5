/*
 * Holds one slot for each kind of game listener, plus status flags. SDKGamesManager builds a fresh
 * instance in initSDK and fills a slot whenever the matching entry point is called. Every setter
 * overwrites its slot, so only the latest listener of each kind is kept.
 */
package com.landeza.sdk.manager;

import com.landeza.sdk.callbacK.GameBindZoneCallBack;
import com.landeza.sdk.callbacK.InitCallBack;
import com.landeza.sdk.callbacK.LoginCallBack;
import com.landeza.sdk.callbacK.LogoutCallBack;
import com.landeza.sdk.callbacK.PayCallBack;
import com.landeza.sdk.callbacK.SwitchCallback;

public class SDKManager {

    /**
     * Both flags start false, and only their setters change them.
     */
    private boolean isInitSuccess = false;
    private boolean isAutoLogin = false;
    /**
     * Java's default leaves this false, as it does isDestroySDK, until a setter changes it.
     */
    private boolean isShowFloat;
    private InitCallBack initCallBack;
    private PayCallBack payCallBack;
    private LogoutCallBack logoutCallBack;
    /**
     * bindZone and submitGameUserInfo both write this slot, so the last of them to run decides
     * which listener is held.
     */
    private GameBindZoneCallBack bindZoneCallBack;
    private LoginCallBack loginCallBack;
    private boolean isDestroySDK;
    private SwitchCallback switchCallback;


    public GameBindZoneCallBack getBindZoneCallBack() {
        return bindZoneCallBack;
    }

    public InitCallBack getInitCallBack() {
        return initCallBack;
    }

    public LoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public LogoutCallBack getLogoutCallBack() {
        return logoutCallBack;
    }

    public PayCallBack getPayCallBack() {
        return payCallBack;
    }

    public SwitchCallback getSwitchCallback() {
        return switchCallback;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public boolean isDestroySDK() {
        return isDestroySDK;
    }

    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    public boolean isShowFloat() {
        return isShowFloat;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }

    public void setBindZoneCallBack(GameBindZoneCallBack bindZoneCallBack) {
        this.bindZoneCallBack = bindZoneCallBack;
    }

    public void setDestroySDK(boolean destroySDK) {
        isDestroySDK = destroySDK;
    }

    public void setInitCallBack(InitCallBack initCallBack) {
        this.initCallBack = initCallBack;
    }

    public void setInitSuccess(boolean initSuccess) {
        isInitSuccess = initSuccess;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public void setLogoutCallBack(LogoutCallBack logoutCallBack) {
        this.logoutCallBack = logoutCallBack;
    }

    public void setPayCallBack(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    public void setShowFloat(boolean showFloat) {
        isShowFloat = showFloat;
    }

    public void setSwitchCallback(SwitchCallback switchCallback) {
        this.switchCallback = switchCallback;
    }
}
