/*
 * Building the manager sends config/init at once, with the app id, key, sub-channel, SDK version
 * and the app's version code. A code 200 reply marks the SDK initialized, calls initSuccess and
 * forwards the raw reply to the handler. Any other code, an unparsable reply or a network failure
 * calls initFail.
 */
package com.landeza.sdk.api;

import android.app.Activity;
import android.os.Message;

import com.landeza.sdk.bean.PropertiesBean;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.manager.SDKManager;
import com.landeza.sdk.utils.ChannelUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The init request of initSDK, sent when initSDK builds this manager. Its reply carries
 * data.version, which goes on to SDKGamesManager's handler as what=48 (update prompt).
 */
public class ConfigManager {

    public ConfigManager(Activity activity) {
        PropertiesBean properties = SDKGamesManager.getInstance().getPropertiesBean();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appId", properties.getAppId());
        params.put("appKey", properties.getAppKey());
        params.put("channel", properties.getSubChannel());
        params.put("sdkVersion", properties.getSdkVersion());
        params.put("versionCode", ChannelUtil.getVersionCode(activity));
        MainThreadCallback.post("config/init", params, new MainThreadCallback() {
            @Override
            protected void onReply(String content) {
                SDKManager sdkManager = SDKGamesManager.getInstance().getSdkManager();
                try {
                    // getInt throws when code is missing, so such a reply goes through the catch
                    // to initFail.
                    if (new JSONObject(content).getInt("code") == 200) {
                        sdkManager.setInitSuccess(true);
                        sdkManager.getInitCallBack().initSuccess();
                        // Sent after initSuccess, so the game hears of the init before the handler
                        // sees the reply.
                        Message.obtain(SDKGamesManager.getInstance().getmHandler(), 48, content).sendToTarget();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sdkManager.getInitCallBack().initFail();
            }

            @Override
            protected void onFailure() {
                SDKGamesManager.getInstance().getSdkManager().getInitCallBack().initFail();
            }
        });
    }
}
