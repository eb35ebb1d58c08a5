/*
 * Singleton that shows one alert with a fixed customer service message. Its title and OK button
 * text come from string resources looked up by name.
 */
package com.landeza.sdk.account.userinfo;

import android.content.Context;

import com.landeza.sdk.utils.string.ResourceUtil;
import com.landeza.sdk.widget.AlertDialog;

/**
 * 悬浮菜单的客服入口。
 */
public class UserCenterManager {

    private static UserCenterManager instance;

    /**
     * Created lazily on first call; synchronized keeps concurrent first calls from making two.
     */
    public static synchronized UserCenterManager getInstance() {
        if (instance == null) {
            instance = new UserCenterManager();
        }
        return instance;
    }

    public void showCustomerDialog(Context context) {
        // The OK button gets a null listener, so it only closes the alert.
        new AlertDialog(context).builder()
                .setTitle(context.getString(ResourceUtil.getStringId(context, "float_button_service")))
                .setMsg("如有疑问，请通过游戏内的反馈渠道联系客服，我们会尽快为您处理。")
                .setPositiveButton(context.getString(ResourceUtil.getStringId(context, "alert_button_yes")), null)
                .show();
    }
}
