/*
 * Turns a string into an MD5 digest written as lowercase hex text.
 */
package com.ixtafen.service.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

abstract class Md5Utils {
    /**
     * Keeps the low 8 bits and pads to two digits: 10 gives "0a", -1 gives "ff".
     */
    public static String toHex(int b) {
        String ret = Integer.toHexString(b & 255);
        if(ret.length() < 2) {
            ret = "0" + ret;
        }

        return ret;
    }

    public static String md5(String str) {
        try {
            // Null or empty input, or a missing MD5 algorithm, gives null; otherwise the UTF-8
            // bytes are hashed.
            if(str != null && !str.isEmpty()) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(str.getBytes(StandardCharsets.UTF_8));
                byte[] result = digest.digest();
                StringBuilder sb = new StringBuilder();

                for(byte b : result) {
                    int number = b;
                    if(b < 0) {
                        number = b + 256;
                    }

                    if(number < 16) {
                        sb.append("0");
                    }

                    sb.append(toHex(number));
                }

                return sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }
}
