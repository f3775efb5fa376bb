package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the wallet card status screen with a title, a description and one holder each for the
 * Google and Samsung wallets. Callers pick a holder by WalletType through getPayView and bind
 * text, visibility, status and click listeners on it; any type without a holder is skipped
 * silently. Styling hooks run in the constructor before the layout is inflated.
 */
@SuppressWarnings("WeakerAccess")
public class WalletVerifiedView extends LinearLayout {

    public TextView titleView;
    public TextView descriptionView;
    public GoogleWalletViewHolder googlePayView;
    public SamsungWalletViewHolder samsungPayView;

    public WalletVerifiedView(Context context, WalletSettingsPresenter presenter) {
        super(context);
        // applyStyle runs before inflateLayout, so an override sees all view fields still null.
        applyStyle(presenter);
        inflateLayout(context);
    }

    public void applyStyle(WalletSettingsPresenter presenter) {

    }

    /**
     * Inflates into this view, then builds both holders from their layout ids; every later bind
     * relies on these fields being set.
     */
    public final void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_wallet_verified, this, true);

        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        googlePayView = new GoogleWalletViewHolder(findViewById(R.id.googlePay));
        samsungPayView = new SamsungWalletViewHolder(findViewById(R.id.samsungPay));
    }

    public void bindWalletText(WalletType type, ConfigManager config) {
        LocalizedText title;
        LocalizedText description;
        switch (type) {
            case SAMSUNG_PAY:
                title = config.getContent("samsungWallet", "manageSamsung", "title");
                description = config.getContent("samsungWallet", "manageSamsung", "subtitle");
                break;
            // Any type other than SAMSUNG_PAY falls through to the Google wallet content.
            case GOOGLE_PAY:
            default:
                title = config.getContent("googleWallet", "manageGoogle", "title");
                description = config.getContent("googleWallet", "manageGoogle", "subtitle");
                break;
        }
        title.applyTextStyle(titleView);
        description.applyTextStyle(descriptionView);
    }

    public void setManageClickListener(WalletType type, OnClickListener listener) {
        WalletStateView payView = getPayView(type);
        if (payView != null) {
            payView.setUpdateClickListener(listener);
        }
    }


    /**
     * Uses Google wallet content for both lines whatever the wallet type.
     */
    public void bindDefaultText(ConfigManager config) {
        config.getContent("googleWallet", "cardNotAddedTitle").applyTextStyle(titleView);
        config.getContent("googleWallet", "verification", "subtitle").applyTextStyle(descriptionView);

    }

    public void setAddCardClickListener(WalletType type, OnClickListener listener) {
        WalletStateView payView = getPayView(type);

        if (payView != null) {
            payView.setAddClickListener(listener);
        }
    }

    /**
     * Binds the holder to config and makes it visible; other holders keep their current
     * visibility.
     */
    public void bindPayView(WalletType type, ConfigManager config) {
        WalletStateView payView = getPayView(type);

        if (payView != null) {
            payView.bindTo(config);
            payView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns null for any type besides SAMSUNG_PAY and GOOGLE_PAY, which every setter checks
     * before use.
     */
    public final WalletStateView getPayView(WalletType type) {
        WalletStateView payView = null;
        switch (type) {
            case SAMSUNG_PAY:
                payView = samsungPayView;
                break;
            case GOOGLE_PAY:
                payView = googlePayView;
                break;
            default:
                break;
        }
        return payView;
    }

    public void setPayCallback(WalletType type, WalletCardStatus status) {
        WalletStateView payView = getPayView(type);

        if (payView != null) {
            payView.showState(status);
        }
    }

    public void setPayClickListener(WalletType type, OnClickListener listener) {
        WalletStateView payView = getPayView(type);

        if (payView != null) {
            payView.setActivateClickListener(listener);
        }
    }
}
