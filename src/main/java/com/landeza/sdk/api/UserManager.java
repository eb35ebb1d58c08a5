/*
 * Builds the parameter maps for the account, role and logout requests and posts them through
 * MainThreadCallback, so each outcome is handled on the main thread. Account requests go through
 * dispatch with a request id that the open dialog uses to tell replies apart. Role requests end in
 * the bind-zone callback, and logout ends in the switch or logout callback. userBean holds the
 * signed-in player: the login flow sets it, logout clears it, and role requests read its id and
 * token.
 */
package com.landeza.sdk.api;

import android.app.Activity;

import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.callbacK.GameBindZoneCallBack;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.manager.SDKManager;
import com.landeza.sdk.utils.string.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account and role requests. Account replies go to SDKGamesManager.sdkCallbacks (the open login
 * dialog) as onFinished(what, reply), or onFault(what, stringResId) without a connection.
 */
public class UserManager {

    /**
     * Request ids passed back as what in onFinished and onFault; PhoneAccountDialog branches on
     * them.
     */
    public static final int LOGIN = 32;
    public static final int REGISTER = 33;
    public static final int PHONE_VERIFICATION = 34;
    public static final int RESET_PASSWORD = 35;
    public static final int PHONE_CODE_LOGIN = 49;

    private Activity activity;
    /**
     * Player of the current session; null before any login and again after logout.
     */
    private UserInfoBean userBean;

    public UserManager(Activity activity) {
        this.activity = activity;
    }

    public UserInfoBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserInfoBean userBean) {
        this.userBean = userBean;
    }

    /**
     * The password is sent as given; AutoLoginDialog passes its MD5 hash. The reply comes back as
     * LOGIN.
     */
    public void login(String userName, String password, int loginType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", userName);
        params.put("password", password);
        params.put("loginType", loginType);
        dispatch("user/login", params, LOGIN);
    }

    /**
     * registerType 2 is a quick guest account, for which the server makes the user name; 1 is a
     * phone account, which needs the phone's verification code.
     */
    public void register(int registerType, String userName, String password, int accountType, String phone,
                         String verificationCode, String thirdPartyId) {
        // Every argument goes into the map, including null values such as the third-party id from
        // PhoneAccountDialog, which HashMap accepts.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("registerType", registerType);
        params.put("userName", userName);
        params.put("password", password);
        params.put("accountType", accountType);
        params.put("phone", phone);
        params.put("code", verificationCode);
        params.put("thirdPartyId", thirdPartyId);
        dispatch("user/register", params, REGISTER);
    }

    /**
     * Only the phone is sent; PhoneAccountDialog turns the PHONE_VERIFICATION reply into a toast.
     */
    public void getPhoneVerification(String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        dispatch("user/sendCode", params, PHONE_VERIFICATION);
    }

    /**
     * The reply comes back as PHONE_CODE_LOGIN; no password is sent.
     */
    public void phoneVerificationCodeLogin(String phone, String code) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("code", code);
        dispatch("user/codeLogin", params, PHONE_CODE_LOGIN);
    }

    /**
     * The password goes as given; PhoneAccountDialog passes its MD5 hash and keeps the plain one
     * for its saved list.
     */
    public void resetPassword(String phone, String code, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        dispatch("user/resetPassword", params, RESET_PASSWORD);
    }

    public void bindZone(String serverId, String roleId, String roleName) {
        // A bind is the full role report with empty role details and creation time 0, sent to
        // role/bind instead of role/submit.
        submitGameUserInfo(serverId, roleId, roleName, "", "", "", "", "", 0, "role/bind");
    }

    public void submitGameUserInfo(String serverId, String roleId, String roleName, String roleLevel, String vipLevel,
                                   String balance, String partyName, String serverName, int roleCtime) {
        submitGameUserInfo(serverId, roleId, roleName, roleLevel, vipLevel, balance, partyName, serverName, roleCtime,
                "role/submit");
    }

    /**
     * Ends in the GameBindZoneCallBack that bindZone or submitGameUserInfo stored last.
     */
    private void submitGameUserInfo(String serverId, String roleId, String roleName, String roleLevel, String vipLevel,
                                    String balance, String partyName, String serverName, int roleCtime, String path) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Without a signed-in player the id and token go as empty strings, and the request is
        // still sent.
        params.put("userId", userBean == null ? "" : userBean.getUserId());
        params.put("token", userBean == null ? "" : userBean.getToken());
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        params.put("vipLevel", vipLevel);
        params.put("balance", balance);
        params.put("partyName", partyName);
        params.put("serverName", serverName);
        params.put("roleCtime", roleCtime);
        MainThreadCallback.post(path, params, new MainThreadCallback() {
            @Override
            protected void onReply(String content) {
                GameBindZoneCallBack callBack = SDKGamesManager.getInstance().getSdkManager().getBindZoneCallBack();
                try {
                    // Only code 200 is success; a missing code throws and ends in bindFail, like
                    // any other code.
                    if (new JSONObject(content).getInt("code") == 200) {
                        callBack.bindSuccess();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.bindFail();
            }

            @Override
            protected void onFailure() {
                SDKGamesManager.getInstance().getSdkManager().getBindZoneCallBack().bindFail();
            }
        });
    }

    /**
     * Reports the logout, forgets the player and ends in SwitchCallback.onSwitchAccount for an
     * account switch, else in LogoutCallBack.closePrograme; also without a connection.
     */
    public void logOut(int userId, String onlineTime, int accountType, String thirdPartyId, int userType, int logoutType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("onlineTime", onlineTime);
        params.put("accountType", accountType);
        params.put("thirdPartyId", thirdPartyId);
        params.put("userType", userType);
        params.put("logoutType", logoutType);
        // The reply body is not read, so the local logout runs whatever the server answered.
        MainThreadCallback.post("user/logout", params, new MainThreadCallback() {
            @Override
            protected void onReply(String content) {
                loggedOut();
            }

            @Override
            protected void onFailure() {
                loggedOut();
            }
        });
    }

    private void loggedOut() {
        SDKGamesManager manager = SDKGamesManager.getInstance();
        // The player is cleared and the float hidden before the game's callback runs, so the game
        // sees a logged-out SDK inside the callback.
        setUserBean(null);
        manager.getGameBarManager().setLogin(false);
        manager.dismissFloat();
        SDKManager sdkManager = manager.getSdkManager();
        if (manager.isSwitchAccount()) {
            sdkManager.getSwitchCallback().onSwitchAccount();
        } else {
            sdkManager.getLogoutCallBack().closePrograme();
        }
    }

    /**
     * The reply goes to whatever listener is registered when it arrives, not when the request was
     * sent.
     */
    private void dispatch(String path, Map<String, Object> params, final int what) {
        MainThreadCallback.post(path, params, new MainThreadCallback() {
            @Override
            protected void onReply(String content) {
                // With no registered listener the reply is dropped.
                if (SDKGamesManager.sdkCallbacks != null) {
                    SDKGamesManager.sdkCallbacks.onFinished(what, content);
                }
            }

            @Override
            protected void onFailure() {
                if (SDKGamesManager.sdkCallbacks != null) {
                    // The dialog receives the request id and the string resource id of the
                    // no-connection message, which AccountDialog.onFault shows as a toast.
                    SDKGamesManager.sdkCallbacks.onFault(what, ResourceUtil.getStringId(activity, "error_net_not_connected"));
                }
            }
        });
    }
}
