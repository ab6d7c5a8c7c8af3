package com.zennora.wifidemo.util;

import java.security.MessageDigest;

/**
 * MD5摘要，32位小写十六进制
 */
public class MD5Util {

    public static String MD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
