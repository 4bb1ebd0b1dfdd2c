package com.mivevo.utils;

import java.security.MessageDigest;

/**
 * MD5 of a byte array as lower-case hex; the map views use it to skip a payload they have already drawn.
 */
public class MD5Util {

    public static String getMD5String(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
