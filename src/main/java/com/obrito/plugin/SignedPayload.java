/*
 * Pairs a payload with its signature; both arrays are stored and returned as given, without
 * copying.
 */
package com.obrito.plugin;

public final class SignedPayload {

    public final byte[] payload;
    public final byte[] signature;

    public SignedPayload(byte[] payload, byte[] signature) {
        this.payload = payload;
        this.signature = signature;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getSignature() {
        return signature;
    }
}
