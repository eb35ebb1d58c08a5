/*
 * Both methods build a fresh RSA cipher on each call from the Base64 key constants; rsaEncode uses
 * the public key and emits Base64 without line breaks, and rsaDecode reverses it with the private
 * key. Neither throws: any failure comes back as null, so callers must check the result.
 */
package com.landeza.sdk.utils.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encodes saved passwords with the SDK's own RSA key pair, so they are not kept as plain text.
 */
public class RSAUtils {

    /**
     * PKCS#1 padding adds random bytes, so encoding the same text twice gives different strings;
     * compare values by decoding, not by comparing encodings.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDeqb1GxOIsmyLbVatozJMXoG71pw1oeubozz/Db8KQe0WfOsA9BwpzUSPF/p+CRpC4MDXdLHjkn2BxTJI4GgRTxGCF9AEN/JPt+NHedfuoHlSiPJwcbo6FKjbKqDMgVspljW+V1qoXUVfHd1I8olv0EM52VL1fZJqdHZM6WFp0yQIDAQAB";
    private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgJHGuYOAP8fnJiK2nvaEtoOr8qSlhwuttZpRMb00boYH0MqajF2OA77gQ0FWwZNM8T+u7PFfVwbHv3tiULbUHMMfuxkAWXJURC6QN02j+195y60+5kdINY0kMxchuKcSjzyRvUSqxKRa8PHglzWF2o2KtfaC/PWbdJAbA5fxe8wrksMHvIDIeJQRXOGjSJiglI0xMUjlBXtd16D2aRkc+vA4f6MtMZ7QnepPHa2Vah0U9pUAfd4FNAgQiTKq3cIn/orz2ia7VBDYIryjtdH1tTPhvAgFhr3XFQuGghG1AUM2z3BUnQg37ZygQZU2CTO/jGifKzz/H4sM4aa5WovWH/qzrAsc8XDgwnS1a810GLLZJmUgbADEbFwllWaqqqyOvGyzciVugzTadsd58+x/oNOI+4+cB6LtR3EbeO+aiGMaO8GsU18en2YU44FEU1iWIEFYWAiEUL8UL87ShVVmNwuqhJJrY9eTdtISNzcj583KUj7kaeiypO00jUc0deET5Jz5DxaoDGNwEoHfh7syAQBJKVIHuZBvHisk3inS+mbYfPvHcHK55s1XL/L72ctHYZ6y1JbVRSBOcAtWZVfC0Ut6NryWbUjMp357jMfWy5G9lcvL89oBpHKTRvhKoU2wH+Y9wRav0hX9ryScb1x3gJWWAeH/1lSwUtfi7RCADhzbk0iWICz90oeZHBTkQmdobFP0H2oRwRyU27CQOBXe75DSXnsDs8JB8Q53ieaEgnzHXUjYmlaZ/lvYaaY9sLWKJAtXKunFVEWlJij90eVCGJlZ1RQRu5EEb4vx09+";

    public static String rsaEncode(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP))));
            // Input longer than the key's block limit makes doFinal throw, which ends in a null
            // return here.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null for text that is not an encoding of this key pair.
     */
    public static String rsaDecode(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.NO_WRAP))));
            // A wrong key, damaged Base64 or a string encoded elsewhere fails the padding check
            // and yields null without a stack trace.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
