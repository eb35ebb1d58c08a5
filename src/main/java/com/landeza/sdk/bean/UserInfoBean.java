/*
 * Filled by UserUtil.getUserInfo from the "data" object of a login or register reply, where
 * userId, userName and token are required and the other reply fields fall back to defaults.
 * userName and userPassword are what SharedPreferUtil saves per account, and DataAnalysis reports
 * userId with each event.
 */
package com.landeza.sdk.bean;

/**
 * The logged-in player as the server describes it. accountType 2 is a phone account; userType 0 is a guest.
 */
public class UserInfoBean {

    private int userId;
    private String userName;
    /**
     * Holds the encoded password given to UserUtil.getUserInfo, not plain text; null after a
     * phone-code login, which SharedPreferUtil stores as an empty string.
     */
    private String userPassword;
    private String token;
    private String thirdPartyId;
    private int accountType;
    /**
     * Read with optInt, so a reply without userType yields 0 and the player counts as a guest.
     */
    private int userType;
    private String phoneNumber;
    private String appKey;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
