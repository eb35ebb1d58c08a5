/*
 * Init listener that initSDK hands to a new SDKManager; it also carries an account-switch signal.
 */
package com.landeza.sdk.callbacK;

public interface InitCallBack {

    public void initSuccess();
    public void switchAccount();
    public void initFail();

}
