package com.landeza.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.landeza.sdk.manager.SDKGamesManager;
import com.zenvario.sdk.manager.HttpConnectionUtil;

import java.util.Map;

/**
 * Sends a POST to the backend at PropertiesBean.getUrl() and hands the reply, or the failure, to
 * the main thread, where the SDK's callbacks to the game run.
 */
public abstract class MainThreadCallback implements HttpConnectionUtil.HttpConnectionCallback {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(String path, Map<String, Object> params, MainThreadCallback callback) {
        HttpConnectionUtil.asyncConnect(SDKGamesManager.getInstance().getPropertiesBean().getUrl() + path, params,
                HttpConnectionUtil.HttpMethod.POST, null, callback);
    }

    @Override
    public void onComplete(final String content, Object custom) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onReply(content);
            }
        });
    }

    @Override
    public void onFault() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure();
            }
        });
    }

    protected abstract void onReply(String content);

    protected abstract void onFailure();
}
