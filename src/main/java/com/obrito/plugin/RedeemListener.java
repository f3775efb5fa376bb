package com.obrito.plugin;

/**
 * Told which redeemable reward, by its position in the list, the user chose to redeem.
 */
public interface RedeemListener {

    void onRedeemClicked(int position);
}
