/*
 * Keeps one id string in the plugin preferences under the key "Id" and passes values through the
 * cipher of the session taken from the SDK state. init must run before isReady, encrypt or
 * decrypt, because cipher stays null until then. encryptAndStore encrypts a value and then stores
 * the result.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Keeps an id in the preferences, passed through the SDK session's cipher.
 */
public class SecureIdStore {

    public final SypiSdk host;
    public ShopperSdk cipher;

    public SecureIdStore(SypiSdk host) {
        this.host = host;
    }

    /**
     * initialize dependencies
     */
    public void init() {
        SdkState cipherHolder = host.getSdkState();
        cipher = cipherHolder.getSession();
        host.getSessionManager();
    }

    public boolean isReady() {
        try {
            // A null cipher or session, or any other failure, is logged and reported as not ready
            // instead of being thrown.
            return cipher.getSession().isLoaded();
        } catch (Throwable e) {
            Logger.logException(e);
            return false;
        }
    }

    public void clearStoredId() {
        PluginPrefs.getEditor().remove("Id").commit();
    }

    public void storeId(String result) {
        if(!TextUtils.isEmpty(result)) {
            // use @ for line breaks in store
            String data = result.replace('\n', '@');
            PluginPrefs.getEditor()
                    .putString("Id", data)
                    .commit();
        } else {
            clearStoredId();
        }
    }

    public String loadStoredId() {
        return PluginPrefs.getString("Id", "")
                .replace('@', '\n');
    }

    public String encrypt(String id) throws BadPaddingException, IllegalBlockSizeException {
        if (!isReady() || TextUtils.isEmpty(id)) {
            return null;
        }
        return cipher.getSession().encrypt(id);
    }

    public String decrypt(String storedId) {
        if (!isReady()) {
            return null;
        }
        // Returns null when the session is not ready, and logs and returns null on a padding or
        // block size failure.
        try {
            return cipher.getSession().encrypt(storedId);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            Logger.logException(e);
            return null;
        }
    }

    public String encryptAndStore(String id) throws BadPaddingException, IllegalBlockSizeException {
        String encrypted = encrypt(id);
        // When encrypt returns null (session not ready or empty id), storeId removes the stored
        // id.
        storeId(encrypted);
        return encrypted;
    }
}
