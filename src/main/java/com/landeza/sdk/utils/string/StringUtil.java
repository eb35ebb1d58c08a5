package com.landeza.sdk.utils.string;

import android.content.Context;
import android.widget.Toast;

public class StringUtil {

    /**
     * Prefix of the device key under which DBHelper keeps the guest account.
     */
    public static final String PRE_PWD = "zy_guest_";

    /**
     * Toast for an error code the server answered instead of 200.
     */
    public static void ToastHint(int code, Context context) {
        Toast.makeText(context, "请求失败，错误码：" + code, Toast.LENGTH_SHORT).show();
    }
}
