package com.facebook;

/**
 * Text of an authentication error code (app.auth.AuthException).
 */
public final class l_2 {

    public static String k(int errorCode) {
        return String.valueOf(errorCode);
    }
}
