package com.belnevio.uba;

/** The kind of biometric that a BiometricPayload reports, by its code. */
public enum UbaBiometricType {
    OTHER("other");

    private final String code;

    UbaBiometricType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
