/*
 * Close listener kept by showRemind and called when the remind prompt reports success.
 */
package com.landeza.sdk.callbacK;

public interface ZenvaRioCallback {

    public void onclose();

}
