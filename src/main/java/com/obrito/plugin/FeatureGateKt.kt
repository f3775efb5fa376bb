/*
 * True only if the global toggle is on and either prerequisite check passes.
 */
@file:JvmName("FeatureGateKt")

package com.obrito.plugin

fun isFeatureEnabled(sypi: SypiSdk): Boolean =
    (GoogleWalletHelper.isGoogleWalletEnabled(sypi) || AccountStatusCheck.isAvailable(sypi)) &&
        FeatureToggle.getInstance().isEnabled()
