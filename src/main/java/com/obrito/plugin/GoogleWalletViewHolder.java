/*
 * Shows the Google Wallet states of a wallet tile, leaving the activate and update hooks empty.
 * bindTo fills the two panels inherited from WalletStateView with localized config text under
 * "googleWallet". The add panel gets its title and the add button's accessibility description. The
 * in-wallet panel gets its title and subtitle.
 */
package com.obrito.plugin;

import android.view.View;
import android.widget.TextView;

public class GoogleWalletViewHolder extends WalletStateView {
    public GoogleWalletViewHolder(View base) {
        super(base);
    }
    /**
     * Left empty, so these state changes add nothing in this holder beyond what WalletStateView
     * does.
     */
    @Override
    public void showActivateWallet() {
    }
    @Override
    public void showUpdateWallet() {
    }
    @Override
    public void bindTo(ConfigManager parser) {
        LocalizedText googleTitle = parser.getContent("googleWallet", "verification", "googleTitle");
        // addToWalletView and availableInWalletView come from WalletStateView and must hold these ids, or the casts
        // and applyTo calls fail.
        TextView googleTileView = (TextView) addToWalletView.findViewById(R.id.addTitle);

        googleTitle.applyToTextView(googleTileView);

        String addToGoogleText = parser.getContent("googleWallet", "addToGoogleButton").getValue();
        View addButton = addToWalletView.findViewById(R.id.addButton);
        // The button text is set only as the content description for accessibility services; no
        // visible text is set here.
        addButton.setContentDescription(addToGoogleText);

        LocalizedText inWalletTitle = parser.getContent("googleWallet", "manageGoogle", "title");
        TextView inWalletTitleView = (TextView) availableInWalletView.findViewById(R.id.inWalletTitle);

        inWalletTitle.applyToTextView(inWalletTitleView);

        LocalizedText inWalletSubtitle = parser.getContent("googleWallet", "manageGoogle", "subtitle");
        TextView inWalletSubtitleView = (TextView) availableInWalletView.findViewById(R.id.inWalletSubtitle);

        inWalletSubtitle.applyToTextView(inWalletSubtitleView);
    }
}
