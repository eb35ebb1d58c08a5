/*
 * Holds only the id, third-party id and token of the logged-in player, a subset of UserInfoBean's
 * fields, with no logic of its own.
 */
package com.landeza.sdk.bean;

/**
 * What SDKGamesManager.getUserInfo hands to the game.
 */
public class User {

    /**
     * An int, matching UserInfoBean.userId.
     */
    private int userId;
    private String thirdPartyId;
    private String token;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
