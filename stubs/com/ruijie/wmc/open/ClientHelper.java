/*
 * Plain stand-in for the Ruijie WMC open-API client, not the SDK. sendRequest does one real HTTP
 * exchange with the controller address the app gives it (its host resolves like any other name,
 * through the hosts file in tests): a form POST of
 *   app_id, merchant_id, timestamp (ms), params (the JSON string), sign
 * where sign is the lower-case hex HMAC-SHA256, keyed with the secret, of
 *   "app_id=A&merchant_id=M&params=P&timestamp=T"; the secret itself is never sent.
 * It returns the reply body of a 2xx answer, or null on any failure.
 */
package com.ruijie.wmc.open;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ClientHelper {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    public static String sendRequest(String url, String appId, String secret, String merchantId,
                                     String jsonParams) {
        HttpURLConnection connection = null;
        try {
            String timestamp = String.valueOf(System.currentTimeMillis());
            String signed = "app_id=" + appId + "&merchant_id=" + merchantId
                    + "&params=" + jsonParams + "&timestamp=" + timestamp;
            String body = "app_id=" + encode(appId)
                    + "&merchant_id=" + encode(merchantId)
                    + "&timestamp=" + encode(timestamp)
                    + "&params=" + encode(jsonParams)
                    + "&sign=" + encode(hmacSha256Hex(secret, signed));
            byte[] bytes = body.getBytes(UTF8);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
                return new String(reply.toByteArray(), UTF8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String hmacSha256Hex(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] key = (secret == null ? "" : secret).getBytes(UTF8);
        if (key.length == 0) {
            key = new byte[1];
        }
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] digest = mac.doFinal(text.getBytes(UTF8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
