/*
 * Computes HmacSHA256 signatures, returned as Base64 text. The key is keyData plus a fixed suffix,
 * encoded with RequestBuilder's UTF-8 charset.
 */
package com.obrito.plugin;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {
    public final Mac mac;

    public HmacSigner(Mac mac) {
        this.mac = mac;
    }

    public static HmacSigner create(String keyData) throws GeneralSecurityException {
        // a fixed suffix completes the secret key
        String key = keyData + "SIGNING_KEY_SUFFIX";

        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(RequestBuilder.UTF8_CHARSET), "HmacSHA256"));
            return new HmacSigner(mac);
        } catch (Throwable ex) {
            // Any failure, including an unavailable algorithm or a bad key, is wrapped in a
            // GeneralSecurityException that keeps the cause.
            throw new GeneralSecurityException("Unable to build signature", ex);
        }
    }

    /**
     * The Mac is shared and keeps state, so calls are serialized. doFinal resets it for the next
     * call. Null or empty data returns "" without signing. A 32-byte digest encodes to 44 Base64
     * characters, and trim() strips the newline that Base64.DEFAULT adds at the end.
     */
    public synchronized String sign(byte[] data) {
        if (data == null || data.length == 0)
            return "";
        byte[] sig = mac.doFinal(data);
        return Base64.encodeToString(sig, Base64.DEFAULT).trim();
    }
}
