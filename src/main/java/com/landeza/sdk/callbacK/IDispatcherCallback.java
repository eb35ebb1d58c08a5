/*
 * Listener held in SDKGamesManager.sdkCallbacks that receives a result string or a fault code
 * pair.
 */
package com.landeza.sdk.callbacK;

public interface IDispatcherCallback {

    public void onFinished(int code, String result);

    public void onFault(int code, int subcode);
}
