package com.belnevio;

/** Thrown when the SDK licence does not provision a feature. */
public class SDKLicenseException extends InMobileException {
    public SDKLicenseException(String errorName, String errorCode, String description) {
        super(errorName, errorCode, description);
    }
}
