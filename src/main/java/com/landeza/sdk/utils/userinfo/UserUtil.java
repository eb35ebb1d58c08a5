package com.landeza.sdk.utils.userinfo;

import android.content.Context;

import com.landeza.sdk.bean.PropertiesBean;
import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.manager.SDKGamesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {

    /**
     * The player of a phone-code login, which has no password to keep.
     */
    public static UserInfoBean getUserInfo(Context context, JSONObject json) {
        return getUserInfo(context, json, null);
    }

    /**
     * The player of a code-200 login or register reply, with the encoded password to save; null
     * when the reply has no such player.
     */
    public static UserInfoBean getUserInfo(Context context, JSONObject json, String encodedPassword) {
        try {
            JSONObject data = json.getJSONObject("data");
            UserInfoBean bean = new UserInfoBean();
            bean.setUserId(data.getInt("userId"));
            bean.setUserName(data.getString("userName"));
            bean.setToken(data.getString("token"));
            bean.setThirdPartyId(data.optString("thirdPartyId"));
            bean.setAccountType(data.optInt("accountType"));
            bean.setUserType(data.optInt("userType"));
            bean.setPhoneNumber(data.optString("phoneNumber"));
            bean.setUserPassword(encodedPassword);
            PropertiesBean properties = SDKGamesManager.getInstance().getPropertiesBean();
            if (properties != null) {
                bean.setAppKey(properties.getAppKey());
            }
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
