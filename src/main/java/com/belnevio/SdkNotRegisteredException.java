package com.belnevio;

/** Thrown when a feature needs the device to be registered first. */
public class SdkNotRegisteredException extends InMobileException {
    public SdkNotRegisteredException(String errorName, String errorCode, String description) {
        super(errorName, errorCode, description);
    }
}
