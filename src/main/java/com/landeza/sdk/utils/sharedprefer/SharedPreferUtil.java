/*
 * Keeps the list as one JSON string of alternating names and passwords, e.g.
 * ["ann","p1","bob","p2"]; getUserList rebuilds an insertion-ordered map from it, and setUserList
 * and deleteUser each read the whole map, change one entry and write it all back through save.
 */
package com.landeza.sdk.utils.sharedprefer;

import android.content.Context;
import android.content.SharedPreferences;

import com.landeza.sdk.bean.UserInfoBean;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Saved accounts: user name to encoded password, oldest first, so the last entry is the most
 * recent login.
 */
public class SharedPreferUtil {

    private static final String USER_LIST = "userList";

    public static Map<String, String> getUserList(Context context) {
        Map<String, String> userList = new LinkedHashMap<String, String>();
        try {
            JSONArray array = new JSONArray(preferences(context).getString(USER_LIST, "[]"));
            // Stepping by two with i + 1 < length skips a trailing unpaired element, e.g. length 5
            // reads pairs 0–1 and 2–3 only.
            for (int i = 0; i + 1 < array.length(); i += 2) {
                userList.put(array.getString(i), array.getString(i + 1));
            }
        } catch (JSONException e) {
            // Bad JSON is logged, and the pairs read so far, possibly none, are returned.
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * Saving a name that is already there moves it to the end.
     */
    public static void setUserList(Context context, UserInfoBean userInfo) {
        Map<String, String> userList = getUserList(context);
        userList.remove(userInfo.getUserName());
        // Keyed by name alone, so a second account with the same name replaces the first; a null
        // password is stored as "".
        userList.put(userInfo.getUserName(), userInfo.getUserPassword() == null ? "" : userInfo.getUserPassword());
        save(context, userList);
    }

    public static void deleteUser(Context context, UserInfoBean userInfo) {
        Map<String, String> userList = getUserList(context);
        userList.remove(userInfo.getUserName());
        save(context, userList);
    }

    private static void save(Context context, Map<String, String> userList) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> entry : userList.entrySet()) {
            array.put(entry.getKey()).put(entry.getValue());
        }
        preferences(context).edit().putString(USER_LIST, array.toString()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("zy_sdk_users", Context.MODE_PRIVATE);
    }
}
