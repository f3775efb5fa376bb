/*
 * Lists four error-correction levels, each paired with a fixed integer code that a() returns.
 */
package com.obrito.plugin;

public enum ErrorCorrectionLevel {

    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    public final int a;

    ErrorCorrectionLevel(int a) {
        this.a = a;
    }

    public int a() {
        return a;
    }
}
