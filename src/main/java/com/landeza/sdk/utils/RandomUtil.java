package com.landeza.sdk.utils;

import java.security.SecureRandom;

public class RandomUtil {

    /**
     * A string of n random digits, used as a guest account's password.
     */
    public static String genRandomNum(int n) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
