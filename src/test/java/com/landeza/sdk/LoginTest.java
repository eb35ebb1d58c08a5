package com.landeza.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void phoneCodeLoginEndsInLoginSuccess() throws Exception {
        String token = loginByPhone("13800000001");
        assertEquals("13800000001", sdk.getUserManager().getUserBean().getPhoneNumber());
        assertEquals(token, sdk.getUserInfo().getToken());
    }
}
