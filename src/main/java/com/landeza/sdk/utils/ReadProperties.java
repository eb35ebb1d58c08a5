/*
 * Builds a PropertiesBean of SDK settings from two asset files. load first reads
 * developer_config.properties line by line, runs each line through decrypt, and parses the joined
 * plain text as properties, whose values getValue reads back as UTF-8. It then parses
 * config.properties directly and fills the bean from it, taking the app id and key from its own
 * arguments and the sub-channel from ChannelUtil. A missing or unreadable
 * developer_config.properties is only logged, while a failure reading config.properties makes load
 * return null.
 */
package com.landeza.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.landeza.sdk.bean.PropertiesBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class ReadProperties {
    /**
     * Properties.load(InputStream) reads bytes as ISO-8859-1, so a UTF-8 multi-byte character
     * arrives as several one-byte chars. Turning them back into those bytes and decoding as UTF-8
     * restores it: the two chars made from the bytes of "é" become one "é" again. Returns null for
     * an absent key or if the charset lookup fails.
     */
    public static String getValue(Properties properties, String key) {
        if (properties.containsKey(key)) {
            try {
                return new String(properties.getProperty(key).getBytes(
                        "ISO-8859-1"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static PropertiesBean load(Context context, String appid, String appkey) {
        Properties properties = new Properties();
        boolean inAPK = false;
        // Any exception here, including a missing asset, only sets inAPK to false and logs.
        // properties is filled only after the whole decrypted text has been parsed, so a failure
        // while reading leaves it empty and the later getValue calls yield null.
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open("developer_config.properties");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String all = "";
            String newLine = "";
            // Each line is decrypted on its own and rejoined with "\n", so line breaks in the
            // asset still separate properties. The text is then encoded as UTF-8 so that getValue
            // can undo the ISO-8859-1 reading done by Properties.load.
            while ((all = br.readLine()) != null) {
                newLine = newLine + decrypt(all) + "\n";
            }
            br.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    newLine.getBytes("utf-8"));
            Properties properties2 = new Properties();
            properties2.load(bais);
            for (Object o : properties2.keySet()) {
                properties.put(o.toString(), properties2.getProperty(o.toString()));
            }
            inAPK = true;
        } catch (Exception e2) {
            inAPK = false;
            Log.e("TAG", "get developer_config.properties wrong");
        }
        String newAppId = getValue(properties, "appId");
        String logKey = getValue(properties, "logKey");

        // config.properties must exist: an IOException opening or parsing it is printed and load
        // returns null instead of a bean.
        try {
            AssetManager am = context.getAssets();
            Properties properties1 = new Properties();
            InputStream config = am.open("config.properties");
            properties1.load(config);
            config.close();
            if (!inAPK) {
                newAppId = properties1.getProperty("appId", "").trim();
                String newLogKey = properties1.getProperty("appKey", "").trim();
            }
            String advChannel = properties1.getProperty("advChannel", "")
                    .trim();
            String orientation = properties1.getProperty("orientation", "")
                    .trim();
            // A missing isDebug defaults to "false". Boolean.parseBoolean is true only for "true"
            // in any letter case, so an absent or empty isFloatShow also becomes false.
            String isDebug = properties1.getProperty("isDebug", "false")
                    .trim();
            String isFloatShow = properties1.getProperty("isFloatShow", "")
                    .trim();
            String sdkVersion = properties1.getProperty("sdkVersion", "")
                    .trim();
            String isOfficial = properties1.getProperty("isOfficial", "")
                    .trim();
            PropertiesBean propertiesBean = new PropertiesBean();
            // The bean's app id and key are the caller's arguments, not values read from either
            // file.
            propertiesBean.setAppId(appid);
            propertiesBean.setAppKey(appkey);
            propertiesBean.setAdvChannel(advChannel);
            propertiesBean.setOrientation(orientation);
            propertiesBean.setDebug(Boolean.parseBoolean(isDebug));
            propertiesBean.setUrl(properties1.getProperty("url", "https://sdk.gamestudio.example/games/").trim());
            propertiesBean.setFloatShow(Boolean.parseBoolean(isFloatShow));
            propertiesBean.setSdkVersion(sdkVersion);
            propertiesBean.setSubChannel(ChannelUtil.getChannel(context, ""));
            propertiesBean.setIsOfficial(isOfficial);
            String tapAppId = properties1.getProperty("", "").trim();
            String tapChannel = properties1.getProperty("tapChannel", "").trim();
            propertiesBean.setTapAppId(tapAppId);
            propertiesBean.setTapChannel(tapChannel);
            return propertiesBean;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Every decoded byte is stored as three characters: the third one holds an
    // offset, the second the high nibble and the first the low nibble.
    public static String decrypt(String string) {
        String decryptString = "";
        try {
            byte[] allBytes = string.getBytes("");
            // Only whole groups of three bytes are decoded. One or two trailing bytes of an input
            // are ignored, and an input shorter than three bytes gives an empty array.
            byte[] usefulBytes = new byte[allBytes.length / 3];
            for (int i = 0, j = 0; i < usefulBytes.length; ++i) {
                byte f = allBytes[j++], s = allBytes[j++], t = allBytes[j++];
                // The offset byte is halved and subtracted from both nibble characters. For
                // example, f='B', s='C', t='C' gives abs=(67-65)/2=1, first=(67-65-1-1)<<4=0,
                // second=66-65-1=0 and real=0^15=15.
                byte abs = (byte) ((t - 'A') / 2);
                byte first = (byte) ((byte) (s - 'A' - abs - 1) << 4);
                byte second = (byte) (f - 'A' - abs);
                byte real = (byte) (first + second);
                // XOR with 15 inverts the low four bits of the combined byte as the last step, so
                // the nibble characters encode the byte with those bits flipped.
                real = (byte) (real ^ 15);
                usefulBytes[i] = real;
            }
            decryptString = new String(usefulBytes, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decryptString;
    }
}
