/*
 * Builds the screen that lists the user's payment sources from a PaymentSummary and applies a
 * selection back into it. createView detaches any earlier view, attaches the new one, sets the
 * shared toolbar's icon and title from configuration, and fills the view from the summary.
 * selectSource records the tap, updates the summary and then closes the screen.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

/**
 *  Manager for view all sources screen.
 *  This screen represents list of the user bank accounts.
 */
public class ViewAllSourcesPresenter implements ScreenFactory<BankSelectionView> {

    /**
     * The same summary supplies the list shown and receives the selection, so the change is
     * visible to whoever holds it after the screen closes.
     */
    public PaymentSummary navigator;
    public SypiSdk flow;
    public WeakReference<BankSelectionView> viewRef;

    public ViewAllSourcesPresenter(SypiSdk flow, PaymentSummary navigator) {
        viewRef = new WeakReference<>(null);
        this.navigator = navigator;
        this.flow = flow;
    }


    @Override
    public BankSelectionView createView(Context context) {
        // A previous view stops sending selections to this presenter.
        BankSelectionView previous = viewRef.get();
        if (previous != null) {
            previous.setListener(null);
        }
        BankSelectionView view = newView(context);
        viewRef = new WeakReference<>(view);

        view.setListener(this);
        ConfigManager config = flow.getConfigManager();
        // The toolbar belongs to the cached view rather than to this screen's view, so these
        // changes affect the shared toolbar.
        Toolbar toolbar = flow.getCachedView().getToolbarHelper().getToolbar();
        applyToolbar(config, toolbar);
        view.setStringProvider(config);
        view.setData(navigator);
        android.support.v4.media.d_2.k(flow, "view all banks");
        return view;
    }

    public BankSelectionView newView(Context context) {
        return new BankSelectionView(context);
    }

    public void applyToolbar(ConfigManager config, Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.sypi_ic_down_arrows);
        config.getContent("payment",
                "viewAllSources",
                "screenTitle").applyToToolbar(toolbar);
    }

    public void selectSource(String maskedAccount) {
        android.support.v4.media.a_2.logEvent(flow, "payments", "select payment source", "tap");
        // The summary is updated before the screen closes, so the previous screen sees the new
        // selection first when it returns.
        navigator.setSelectedBankName(maskedAccount);
        navigator.moveSelectedBankToFront();
        flow.getCachedView().closeOrBack();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
