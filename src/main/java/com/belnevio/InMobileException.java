package com.belnevio;

/**
 * Error raised by the SDK: a name, a code and a description. Each layer that passes the error on
 * prepends its own code, so the code reads outermost first.
 */
public class InMobileException extends Exception {
    private final String errorName;
    private String errorCode;
    private final String description;

    public InMobileException(String errorName, String errorCode, String description) {
        super(errorName);
        this.errorName = errorName;
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getErrorName() {
        return errorName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    /** Puts the given code in front of the current one. */
    public InMobileException prependCode(String code) {
        errorCode = errorCode == null ? code : code + ":" + errorCode;
        return this;
    }

    @Override
    public String toString() {
        return "InMobileException(" + errorName + ", " + errorCode + ", " + description + ")";
    }
}
