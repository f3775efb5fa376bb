/*
 * Holds a biometric type, a success flag and a timestamp, and serializes them as one JSON object
 * with keys t, m and s. The constructor and withBiometricType both replace a null type with
 * UbaBiometricType.OTHER, so serialization can call getCode without a null check. The with*
 * methods change this instance and return it for chaining, and setTimestamp fulfils the
 * TimedPayload hook by delegating to withTimestamp. The static guard counters are read and
 * conditionally rewritten around these steps, but none of them feeds into the stored fields.
 */
package com.belnevio.uba;

import android.util.JsonWriter;

import java.io.IOException;

import app.telemetry.TimedPayload;

public class BiometricPayload extends TimedPayload {
    // Guard counters; they are only updated and never affect the payload data.
    public static int guardModulus;
    public static int guardExpected;
    public static int guardIncrement;
    public static int guardSeed;

    /**
     * Stays 0 until setTimestamp or withTimestamp runs, since no constructor takes a timestamp.
     */
    private long timestamp;
    private UbaBiometricType biometricType;
    private boolean didSucceed;

    public BiometricPayload(UbaBiometricType biometricType, boolean didSucceed) {
        this.biometricType = biometricType;
        this.didSucceed = didSucceed;

        if (this.biometricType == null) {
            this.biometricType = UbaBiometricType.OTHER;
        }
    }

    public static int guardModulusValue() {
        return 2;
    }

    public static int guardExpectedValue() {
        return 0;
    }

    public static int guardIncrementValue() {
        return 1;
    }

    public static int nextGuardSeed() {
        return 63;
    }

    public UbaBiometricType getBiometricType() {
        UbaBiometricType type = this.biometricType;
        // With the values set in the static block, (1 + 41) * 41 = 1722 and 1722 % 2 = 0, which
        // equals guardExpected, so the block is skipped; n * (n + 1) is always even, so while
        // guardIncrement is 1 and guardModulus is 2 the remainder stays 0 for any seed.
        if ((guardIncrement + guardSeed) * guardSeed % guardModulus != guardExpected) {
            guardSeed = nextGuardSeed();
            guardExpected = 66;
        }

        return type;
    }

    public boolean getDidSucceed() {
        return this.didSucceed;
    }

    public long getTimestamp() {
        if ((guardIncrement + guardSeed) * guardSeed % guardModulusValue() != guardExpectedValue()) {
            guardSeed = nextGuardSeed();
            guardExpected = 40;
        }

        long result = this.timestamp;
        if ((guardIncrement + guardSeed) * guardSeed % guardModulusValue() != 0) {
            guardSeed = nextGuardSeed();
            guardExpected = nextGuardSeed();
        }

        return result;
    }

    @Override
    public void serializeToJsonWriter(JsonWriter jsonWriter) throws IOException {
        if ((guardIncrement + guardSeed) * guardSeed % guardModulus != 0) {
            guardSeed = nextGuardSeed();
            guardExpected = nextGuardSeed();
        }

        jsonWriter.beginObject();
        jsonWriter.name("t").value(this.timestamp);
        // Writes the type's code rather than its name; the field cannot be null here because both
        // places that assign it swap null for OTHER.
        jsonWriter.name("m").value(this.biometricType.getCode());
        jsonWriter.name("s").value(this.didSucceed);
        jsonWriter.endObject();
    }

    public BiometricPayload withBiometricType(UbaBiometricType biometricType) {
        if ((guardIncrementValue() + guardSeed) * guardSeed % guardModulus != 0) {
            guardSeed = 66;
            int seed = nextGuardSeed();
            if ((guardIncrement + seed) * seed % guardModulus != 0) {
                guardSeed = nextGuardSeed();
                guardExpected = 33;
            }

            guardExpected = 4;
        }

        this.biometricType = biometricType;
        if (biometricType == null) {
            this.biometricType = UbaBiometricType.OTHER;
        }

        return this;
    }

    public BiometricPayload withSuccessState(boolean didSucceed) {
        this.didSucceed = didSucceed;
        if (guardSeed * (guardSeed + guardIncrement) % guardModulus != 0) {
            guardSeed = 7;
            guardExpected = 54;
            if ((guardIncrement + 7) * 7 % guardModulusValue() != 0) {
                guardSeed = nextGuardSeed();
                guardExpected = 71;
            }
        }

        return this;
    }

    @Override
    public TimedPayload setTimestamp(long timestamp) {
        int seed = nextGuardSeed();
        if ((guardIncrement + seed) * seed % guardModulusValue() != 0) {
            guardSeed = 35;
            guardExpected = nextGuardSeed();
        }

        // Returns this same instance, typed as TimedPayload, because withTimestamp returns this.
        return this.withTimestamp(timestamp);
    }

    public BiometricPayload withTimestamp(long timestamp) {
        if ((guardIncrement + guardSeed) * guardSeed % guardModulus != guardExpectedValue()) {
            guardSeed = 61;
            guardExpected = 8;
        }

        this.timestamp = timestamp;
        if ((guardIncrementValue() + guardSeed) * guardSeed % guardModulus != guardExpected) {
            guardSeed = 24;
            guardExpected = nextGuardSeed();
        }

        return this;
    }

    static {
        guardModulus = 2;
        guardExpected = 0;
        guardIncrement = 1;
        guardSeed = 41;
    }
}
