/*
 * Downloads an X.509 certificate, builds an RSA PKCS#1 encryption cipher from its public key, and
 * turns strings into Base64 ciphertext. getInstance must run off the main thread whenever no
 * loaded instance exists yet. If any step fails, it keeps an unloaded instance, so encrypt returns
 * null and the next getInstance call tries again.
 */
package com.obrito.plugin;

import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public final class PublicKeyCipher {

    /**
     * Shared singleton that getInstance replaces on each call until a loaded one exists.
     */
    public static PublicKeyCipher instance;

    /**
     * True only when built with a cipher; an unloaded instance makes encrypt return null.
     */
    public final boolean loaded;
    public final Cipher encryptCipher;


    public boolean isLoaded() {
        return loaded;
    }

    public static synchronized PublicKeyCipher getInstance() {
        if (instance == null || !instance.isLoaded()) {
            // Refuses before any work because the fetch below needs the network.
            if (MainThread.isMainThread()) {
                throw new NetworkOnMainThreadException();
            }
            // This unloaded placeholder is what callers get back if any later step throws.
            instance = new PublicKeyCipher();
            InputStream is = null;
            try {
                URL url = new URL("https://static.cert-host.example/tipf.cer");
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // 30 seconds becomes 30000 milliseconds.
                connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(30));
                is = connection.getInputStream();
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate certificate = (X509Certificate)cf.generateCertificate(is);
                PublicKey publicKey = certificate.getPublicKey();
                Cipher encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
                Cipher decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                decryptCipher.init(Cipher.DECRYPT_MODE, publicKey);
                // Reached only when every step succeeded, so the returned instance is loaded.
                instance = new PublicKeyCipher(encryptCipher, decryptCipher);
            } catch (Throwable t) {
                // Every Throwable, including Errors, is logged and swallowed.
                Logger.logException(t);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e3) {
                    // do nothing
                }
            }
        }
        return instance;
    }

    public PublicKeyCipher() {
        loaded = false;
        encryptCipher = null;
    }

    public PublicKeyCipher(Cipher encryptCipher, Cipher decryptCipher) {
        this.encryptCipher = encryptCipher;
        loaded = true;
    }

    public String encrypt(String value) throws BadPaddingException, IllegalBlockSizeException {
        String encrypted = null;
        if (loaded && !TextUtils.isEmpty(value)) {
            // A Cipher keeps internal state, so locking on it serializes doFinal across threads
            // sharing the singleton.
            synchronized (encryptCipher) {
                // PKCS#1 input is limited to key bytes minus 11, so a 2048-bit key allows 245
                // UTF-8 bytes; longer input throws IllegalBlockSizeException.
                byte[] bytes = encryptCipher.doFinal(value.getBytes(RequestBuilder.UTF8_CHARSET));
                // Base64.DEFAULT adds line breaks and a trailing newline.
                byte[] encoded = Base64.encode(bytes, Base64.DEFAULT);
                encrypted = new String(encoded, RequestBuilder.UTF8_CHARSET);
            }
        }
        // Null when not loaded or when value is null or empty.
        return encrypted;
    }

}
