package com.obrito.plugin;

/**
 * Receives the choices made on the paperless enrollment screen.
 */
public interface PaperlessPresenter {

    void selectDelivery(StatementDeliveryType type);

    void onPaperlessChecked(boolean checked);

    void onTermsChecked(boolean checked);

    void onLinkClicked();
}
