/*
 * Sets a session token and builds Credentials from four string inputs.
 */
package com.obrito.plugin;

public interface VerificationService {
    void setSessionToken(String birthDate);

    Credentials createRequest(String input, String value, String key, String secret);
}
