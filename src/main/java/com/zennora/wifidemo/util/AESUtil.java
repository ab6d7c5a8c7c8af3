package com.zennora.wifidemo.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密钥由种子串的MD5摘要得到，密文为Base64
 */
public class AESUtil {

    private static Cipher cipher(int mode, String seed) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("utf-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    public static String encode(String content, String seed) {
        try {
            byte[] result = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(content.getBytes("utf-8"));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decode(String content, String seed) {
        try {
            byte[] result = cipher(Cipher.DECRYPT_MODE, seed).doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(result, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
