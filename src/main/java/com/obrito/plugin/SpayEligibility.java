/*
 * Credentials with an eligibility status that starts at UNKNOWN and decides when a user id counts.
 */
package com.obrito.plugin;

public class SpayEligibility extends Credentials {

    public SpayEligibilityState status = SpayEligibilityState.UNKNOWN;

    public enum SpayEligibilityState {
        UNKNOWN,
        SPAY_NOT_SUPPORTED,
        SPAY_NOT_READY,
        SPAY_NOT_READY_NEED_ACTIVATE,
        SPAY_NOT_READY_NEED_UPDATE,
        SPAY_READY
    }

    public SpayEligibility(String tenantId, String deviceId) {
        super(tenantId, deviceId);
    }

    @Override
    public boolean hasUserId() {
        // A stored user id counts only once status is SPAY_READY.
        return super.hasUserId() && SpayEligibilityState.SPAY_READY == status;
    }

    @Override
    public boolean isEnabled() {

        // True for SPAY_READY and the three SPAY_NOT_READY states, false for UNKNOWN and
        // SPAY_NOT_SUPPORTED.
        return SpayEligibilityState.SPAY_NOT_SUPPORTED != status &&
                SpayEligibilityState.UNKNOWN != status;
    }

    public boolean needsActivation() {
        return SpayEligibilityState.SPAY_NOT_READY_NEED_ACTIVATE == status;
    }

    public boolean needsUpdate() {
        return SpayEligibilityState.SPAY_NOT_READY_NEED_UPDATE == status;
    }
}
