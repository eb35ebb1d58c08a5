/*
 * Sends order/create with the user id, the app id and the payment's money, product name and game
 * order id. The raw reply goes to SDKGamesManager's handler, and only a failed connection calls
 * payFail here.
 */
package com.landeza.sdk.api;

import android.app.Activity;
import android.os.Message;

import com.landeza.sdk.bean.param.PayParamBean;
import com.landeza.sdk.manager.SDKGamesManager;

import java.util.HashMap;
import java.util.Map;

public class OrderManager {

    public OrderManager(Activity activity) {
    }

    /**
     * Creates the order; the reply goes to SDKGamesManager's handler as what=46, obj=reply text.
     * Without a connection the payment fails.
     */
    public void creatPayByOrder(int userId, PayParamBean payParamBean) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("appId", SDKGamesManager.getInstance().getPropertiesBean().getAppId());
        params.put("money", payParamBean.getMoney());
        params.put("productName", payParamBean.getProductName());
        params.put("cpOrderId", payParamBean.getCpOrderId());
        MainThreadCallback.post("order/create", params, new MainThreadCallback() {
            @Override
            protected void onReply(String content) {
                // The reply is not checked here; even an error code reaches the handler as text.
                Message.obtain(SDKGamesManager.getInstance().getmHandler(), 46, content).sendToTarget();
            }

            @Override
            protected void onFailure() {
                SDKGamesManager.getInstance().getSdkManager().getPayCallBack().payFail();
            }
        });
    }
}
