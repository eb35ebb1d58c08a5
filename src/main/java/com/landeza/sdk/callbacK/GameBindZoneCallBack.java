/*
 * Listener that bindZone and submitGameUserInfo store on SDKManager for a bind success or failure.
 */
package com.landeza.sdk.callbacK;

public interface GameBindZoneCallBack {

    public void bindSuccess();
    public void bindFail();

}
