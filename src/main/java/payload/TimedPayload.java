package payload;

import beacon.BeaconClient;

/**
 * Holder that makes its value by kind when created; kind 4 is the beacon client that MainActivity
 * starts and NativeBridgeModule sends through.
 */
public final class TimedPayload {

    public final Object value;

    public TimedPayload(int kind) {
        this.value = kind == 4 ? new BeaconClient() : null;
    }
}
