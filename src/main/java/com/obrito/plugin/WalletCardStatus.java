/*
 * Lists the four states a wallet card can be in.
 */
package com.obrito.plugin;

public enum WalletCardStatus {
    READY_FOR_PROVISION, IN_WALLET, NEEDS_ACTIVATION_S, NEEDS_UPDATE_S
}
