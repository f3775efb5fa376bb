package com.obrito.plugin

/**
 * Both an eligibility check and the feature setting must pass for this to return true.
 */
fun isFeatureEnabled(sypi: SypiSdk): Boolean =
    (GooglePayAccountStatusCheck.isEligible(sypi) || AlternateEligibilityCheck.isEligible(sypi)) &&
        sypi.getFeatureSettings().isEnabled()
