package com.landeza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landeza.sdk.bean.PropertiesBean;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initSdkReadsConfigAndBuildsEveryManager() {
        PropertiesBean properties = sdk.getPropertiesBean();
        assertEquals("10001", properties.getAppId());
        assertEquals("demo-app-key", properties.getAppKey());
        assertEquals("official", properties.getAdvChannel());
        assertEquals("taptap", properties.getTapChannel());
        assertTrue(properties.getUrl().endsWith("/games/"));
        assertTrue(sdk.getSdkManager().isInitSuccess());
        assertNotNull(sdk.getUserManager());
        assertNotNull(sdk.getOrderManager());
        assertNotNull(sdk.getConfigManager());
        assertNotNull(sdk.getGameBarManager());
        assertNotNull(sdk.getLoginSuccessView());
        assertNotNull(sdk.getDataAnalysis());
        assertNotNull(sdk.getDbHelper());
    }
}
