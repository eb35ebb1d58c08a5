/*
 * Reports either a success or a failure, with no arguments attached.
 */
package com.landeza.sdk.callbacK;

public interface PermissCallback {

    public void onSuccess();

    public void onFail();
}
