/*
 * Payment listener that startPay keeps both in SDKGamesManager and on SDKManager.
 */
package com.landeza.sdk.callbacK;

public interface PayCallBack {

    public void paySuccess();
    public void payFail();

}
