package com.obrito.plugin;

import android.view.View;
import android.widget.TextView;

/**
 * Wallet holder for Samsung Wallet. Unlike the Google holder it keeps the activate and update
 * panels of WalletStateView; the in-wallet panel takes the "manageSamsung" texts.
 */
public class SamsungWalletViewHolder extends WalletStateView {
    public SamsungWalletViewHolder(View base) {
        super(base);
    }

    @Override
    public void bindTo(ConfigManager config) {
        LocalizedText inWalletTitle = config.getContent("samsungWallet", "manageSamsung", "title");
        inWalletTitle.applyToTextView((TextView) availableInWalletView.findViewById(R.id.inWalletTitle));

        LocalizedText inWalletSubtitle = config.getContent("samsungWallet", "manageSamsung", "subtitle");
        inWalletSubtitle.applyToTextView((TextView) availableInWalletView.findViewById(R.id.inWalletSubtitle));
    }
}
