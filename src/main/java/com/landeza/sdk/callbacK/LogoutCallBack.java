/*
 * Single-method listener that logout stores on SDKManager to receive a program-close signal.
 */
package com.landeza.sdk.callbacK;

public interface LogoutCallBack {

    public void closePrograme();

}
