/*
 * Login listener stored on SDKManager by showLogin and autoLogin; success carries a user-info
 * string.
 */
package com.landeza.sdk.callbacK;

public interface LoginCallBack {

    public void loginSuccess(String userInfo);
    public void loginCancel();
    public void loginFail();

}
