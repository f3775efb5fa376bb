package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Shows the card summary. The view is held weakly.
 */
public class SummaryPresenter implements ScreenFactory<LoadingCardView> {
    //region Fields

    public WeakReference<LoadingCardView> viewRef = new WeakReference<>(null);
    public final SypiSdk host;

    //endregion

    //region Constructor

    public SummaryPresenter(SypiSdk app) {
        this.host = app;
    }

    //endregion

    //region Public Methods

    @Override
    public LoadingCardView createView(Context context) {
        LoadingCardView view = new LoadingCardView(context);
        viewRef = new WeakReference<>(view);
        view.bindCard(host.getConfigManager(), host.getBannerManager().findDigitalCardBanner());
        return view;
    }

    public void refresh() {
        // Does nothing without a view, because getView() may return null before createView or
        // after the view is collected.
        LoadingCardView view = getView();
        if (view == null) {
            return;
        }
        view.bindCard(host.getConfigManager(), host.getBannerManager().findDigitalCardBanner());
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    //endregion

    //region Helpers

    public final LoadingCardView getView() {
        return viewRef.get();
    }

    //endregion
}
