/*
 * Account-switch listener that switchAccount stores on SDKManager before it reports online time.
 */
package com.landeza.sdk.callbacK;

public interface SwitchCallback {
    public void onSwitchAccount();
}
