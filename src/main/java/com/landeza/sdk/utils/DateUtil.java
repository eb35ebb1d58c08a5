package com.landeza.sdk.utils;

public class DateUtil {

    /**
     * Seconds from loginMillis until now.
     */
    public static int calLastedTime(long loginMillis) {
        return (int) ((System.currentTimeMillis() - loginMillis) / 1000);
    }
}
