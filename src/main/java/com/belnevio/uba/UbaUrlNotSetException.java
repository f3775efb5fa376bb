package com.belnevio.uba;

import com.belnevio.InMobileException;

/** Thrown when the manifest gives no UBA server URL. */
public class UbaUrlNotSetException extends InMobileException {
    public UbaUrlNotSetException(String errorName, String errorCode, String description) {
        super(errorName, errorCode, description);
    }
}
