/*
 * Presents the transaction details screen for the Transaction passed at construction. createView
 * builds a TransactionDetailsView and binds it to the config strings and that transaction,
 * configureToolbar sets the screen title from config content, and onComplete logs the back tap.
 * The ConfigManager is read once in the constructor and reused for both the view and the toolbar.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class ActivityDetailsPresenter implements ScreenFactory<TransactionDetailsView>,
        ToolbarConfigurable, ActionCallback {
    //region Fields

    public SypiSdk app;
    public Transaction args;
    public final ConfigManager strings;

    //endregion

    //region Constructor

    public ActivityDetailsPresenter(SypiSdk app, Transaction args) {
        new WeakReference<>(null);
        this.app = app;
        this.args = args;

        // Cached once here, so the view and the toolbar both use the manager the app held at
        // construction.
        strings = app.getConfigManager();
    }

    //endregion

    //region Public Methods

    @Override
    public TransactionDetailsView createView(Context context) {
        TransactionDetailsView view = instantiateView(context);
        new WeakReference<>(view);

        // args is public and can be replaced before createView; the view binds whatever
        // transaction is set at that moment.
        view.bind(strings, args);
        return view;
    }

    public TransactionDetailsView instantiateView(Context context) {
        return new TransactionDetailsView(context);
    }

    @Override
    public void configureToolbar(ActionBarController toolbar) {
        Toolbar screenTitle = toolbar.getToolbar();
        strings.getContent("activity", "transactionDetails", "screenTitle")
                .applyToToolbar(screenTitle);
    }

    @Override
    public void onComplete() {
        android.support.v4.media.a_2.logEvent(app, "activity", "activity details navigation", "tap back");
    }

    //endregion

    //region Override Methods

    @Override
    public boolean isPersistent() {
        // Returns false, while AlertsSettingsPresenter returns true for the same method.
        return false;
    }

    //endregion
}
