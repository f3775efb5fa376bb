/*
 * Wallet screen shown before identity verification. It inflates a layout holding two groups, a
 * verify prompt with its button and a not-available message, and setWalletsAccessible shows one of
 * them. applyStrings fills both groups from "googleWallet" config entries. A click on verify goes
 * through the static handleVerifyClick to the presenter, which must be set with setPresenter
 * before the button is tapped.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;

public class PreVerifiedWalletView extends LinearLayout {

    public WalletPresenter presenter;

    public Group verifyGroup;
    public TextView title;
    public TextView description;
    public AppCompatButton verifyButton;

    public Group notAvailableGroup;
    public TextView notAvailableTitle;
    public TextView notAvailableDescription;

    public PreVerifiedWalletView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        // attachToRoot true adds the inflated children directly to this layout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.sypi_wallet_pre_verified, this, true);

        verifyGroup = findViewById(R.id.verifyGroup);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        verifyButton = findViewById(R.id.verifyButton);
        // The lambda goes through the static helper because onVerifyClicked is private.
        verifyButton.setOnClickListener(v -> handleVerifyClick(this, v));

        notAvailableGroup = findViewById(R.id.notAvailableGroup);
        notAvailableTitle = findViewById(R.id.notAvailableTitle);
        notAvailableDescription = findViewById(R.id.notAvailableDescription);
    }

    private void onVerifyClicked(View v) {
        // Requires setPresenter to have been called first; the field starts null.
        presenter.onVerifyIdentityClick();
    }

    public void setWalletsAccessible(boolean accessible) {
        if (accessible) {
            verifyGroup.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden group's space, so the two groups do not
            // shift when they switch.
            notAvailableGroup.setVisibility(View.INVISIBLE);
        } else {
            verifyGroup.setVisibility(View.INVISIBLE);
            notAvailableGroup.setVisibility(View.VISIBLE);
        }
    }

    public void setPresenter(WalletPresenter presenter) {
        this.presenter = presenter;
    }

    public void applyStrings(ConfigManager config) {
        // The verification texts are set first and the not-available texts after, each keyed by
        // section and field.
        config.getContent("googleWallet", "verification", "title").applyTextAndDescription(title);
        config.getContent("googleWallet", "verification", "subtitle").applyTextAndDescription(description);
        config.getContent("googleWallet", "verification", "verifyButton").applyToButton(verifyButton);

        config.getContent("googleWallet", "notAvailable", "title").applyTextAndDescription(notAvailableTitle);
        config.getContent("googleWallet", "notAvailable", "subtitle").applyTextAndDescription(notAvailableDescription);
    }

    public static void handleVerifyClick(PreVerifiedWalletView view, View v) {
        view.onVerifyClicked(v);
    }
}
