/*
 * Builds the offer details screen, binding an Offer to an OfferDetailsView that is held by weak
 * reference. createView detaches the previous view's listener and then takes one of two paths. If
 * an offer is held, it binds the offer and records a screen view. If not, loadOffer runs on the
 * host's executor, refreshes the offers store, looks the offer up by grpid and binds it on the
 * main thread. The external link tap logs a metrics event before opening the offer's URL.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obrito.plugin.model.Offer;

import java.lang.ref.WeakReference;

/**
 * Displays details of an offer.
 */
public class OfferDetailsScreen implements ScreenFactory<View>, ToolbarConfigurable {

    public final SypiSdk host;
    public final OffersManager offerStore;
    /**
     * Kept apart from offer so that loadOffer can look the offer up again while offer is null.
     */
    public long grpid;
    public Offer offer;
    public WeakReference<OfferDetailsView> view = new WeakReference<>(null);

    public OfferDetailsScreen(SypiSdk host, Offer offer) {
        this.host = host;
        this.offer = offer;
        this.grpid = offer.getGrpid();
        this.offerStore = host.getOffersManager();
    }

    @Override
    public View createView(Context context) {
        OfferDetailsView offerDetails = new OfferDetailsView(context);

        OfferDetailsView old = view.get();
        if(old != null) {
            // Detaching the listener stops a replaced view that is still alive from calling back
            // into this screen.
            old.setListener(null);
        }

        view = new WeakReference<>(offerDetails);

        offerDetails.setListener(this);
        offerDetails.bind(host.getConfigManager());

        // A null offer starts a reload; the screen view is tracked only for a known offer.
        if (offer == null) {
            showLoadFailure();
            return offerDetails;
        }
        bindOfferToView();

        host.getMetricsTracker()
                .screenView("offer details")
                .withId(String.valueOf(offer.getGrpid()))
                .withTitle(offer.getTitle())
                .withCode(offer.getCode())
                .send();
        return offerDetails;
    }

    public final void showLoadFailure() {
        // The cached view's timer is reset here and started again at the end of loadOffer, once
        // the lookup has finished.
        host.getCachedView().resetTimer();
        host.execute(() -> loadOffer());
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void configureToolbar(ActionBarController toolbar) {
        ConfigManager conf = host.getConfigManager();
        toolbar.setTitle(conf.getContent("offers", "details", "screenTitle").getValue());
    }

    /**
     * Open external url if present.
     */
    public void onExternalLinkTap() {
        openExternalUrl();
    }

    public void openExternalUrl() {
        if (offer == null) {
            return;
        }
        String externalUrl = offer.getExternalUrl();
        if (TextUtils.isEmpty(externalUrl)) {
            return;
        }

        logOpenExternalUrl();

        ExternalLinks.openUrl(externalUrl);
    }

    /**
     * Shows the current offer on the view when both are present.
     */
    public final void bindOfferToView() {
        final OfferDetailsView view = this.view.get();
        // The view and offer are copied into locals before posting, so the runnable shows the pair
        // present at call time even if the fields change before it runs. hasExternalUrl, however,
        // reads the field when the runnable runs.
        final Offer current = offer;
        if (view != null && current != null) {

            final boolean hasOfferCode = !TextUtils.isEmpty(current.getCode());

            MainThread.post(new Runnable() {
                public void run() {
                    view.showOffer(host, current);
                    view.setCouponVisible(hasExternalUrl());
                }
            });
        }
    }

    public final boolean hasExternalUrl() {
        return offer != null && !TextUtils.isEmpty(offer.getExternalUrl());
    }

    private void loadOffer() {
        offerStore.refreshIfEnabled();

        offer = offerStore.findOfferByGroupId(grpid);
        bindOfferToView();
        host.getCachedView().startTimer();
    }

    public final void logOpenExternalUrl() {
        // Uses offer without a null check; openExternalUrl calls this only after confirming that
        // offer is non-null.
        host.getMetricsTracker()
                .event("offer details", "view offer", "tap")
                .withId(String.valueOf(offer.getGrpid()))
                .withTitle(offer.getTitle())
                .withCode(offer.getCode())
                .withUrl(offer.getExternalUrl())
                .send();
    }

}
