/*
 * Plain holder for the SDK's startup settings: fields are written through setters and read through
 * getters with no checks, so an unset String reads as null and an unset boolean as false.
 * DataAnalysis.report sends appId with every event, and UserUtil.getUserInfo copies appKey onto
 * each parsed UserInfoBean when the manager holds properties.
 */
package com.landeza.sdk.bean;

/**
 * Settings read from assets/config.properties by ReadProperties.load.
 */
public class PropertiesBean {

    /**
     * Sent as the "appId" parameter of every DataAnalysis event, so it must be set before the
     * first report.
     */
    private String appId;
    /**
     * Copied onto UserInfoBean.appKey each time a login or register reply is parsed.
     */
    private String appKey;
    private String advChannel;
    private String orientation;
    private boolean debug;
    private String url;
    private boolean floatShow;
    private String sdkVersion;
    private String subChannel;
    private String isOfficial;
    private String tapAppId;
    private String tapChannel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAdvChannel() {
        return advChannel;
    }

    public void setAdvChannel(String advChannel) {
        this.advChannel = advChannel;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFloatShow(boolean floatShow) {
        this.floatShow = floatShow;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setIsOfficial(String isOfficial) {
        this.isOfficial = isOfficial;
    }

    public String getTapAppId() {
        return tapAppId;
    }

    public void setTapAppId(String tapAppId) {
        this.tapAppId = tapAppId;
    }

    public String getTapChannel() {
        return tapChannel;
    }

    public void setTapChannel(String tapChannel) {
        this.tapChannel = tapChannel;
    }
}
