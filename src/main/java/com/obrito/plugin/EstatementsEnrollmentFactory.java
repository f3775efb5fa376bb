/*
 * Builds the screen shown after an e-statement enrollment attempt and records analytics for it.
 * createView builds a PaperlessIntermediateView and fills it from config with the last four
 * account digits and the enrolling flag. It then logs a success or failure screen view. start
 * tracks the close tap and navigates to the account section. onCallCustomerService tracks its tap
 * before dialing the number.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class EstatementsEnrollmentFactory implements ScreenFactory<View> {

    public final SypiSdk session;
    /**
     * Holds whether enrollment succeeded. It is boxed from a primitive, so it is never null. It
     * picks the success or failure branch for both the view and tracking.
     */
    public final Boolean enrolling;
    public MetricsTracker analytics;
    /**
     * Weak, so the factory does not keep the last created view alive.
     */
    private WeakReference<PaperlessIntermediateView> paperlessRef = new WeakReference<>(null);

    public EstatementsEnrollmentFactory(SypiSdk session, boolean enrolling) {
        this.session = session;
        this.analytics = session.getMetricsTracker();
        this.enrolling = enrolling;
    }

    @Override
    public View createView(Context context) {

        PaperlessIntermediateView view = createPaperlessView(context);

        // Replaced on each createView, so it points only at the newest view.
        paperlessRef = new WeakReference<>(view);

        // get config
        ConfigManager config = session.getConfigManager();
        String accountNumber = session.getSessionManager().getLast4();
        view.populate(config);
        view.showResult(config, accountNumber, enrolling);

        // Logged on every createView call, so building the view again logs another screen view.
        showResult(enrolling);

        return view;
    }

    public PaperlessIntermediateView createPaperlessView(Context context) {
        return new PaperlessIntermediateView(context, this);
    }

    public final void showResult(Boolean success) {
        if (success) {
            analytics.screenView("estatements enrollment success").send();
        }
        else {
            // Failure tracking sends the e-statement submit's error message.
            analytics.screenView("estatement enrollment process failure")
                    .setSypiAction(session.getEStatementPresenter().getErrorMessage())
                    .send();
        }
    }

    public void start() {
        trackClose(enrolling);
        // A new AccountPresenter is created on each navigation. The close event is sent before
        // navigating.
        session.getCachedView().navigate(PluginSection.ACCOUNT, new AccountPresenter(session));
    }

    public void onCallCustomerService(String phoneString) {

        TrackingEvent event = analytics.builder();
        event.setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("estatements")
                .setEventAction("enrollment process failure")
                .setEventLabel("tap call customer service")
                .send();

        ExternalLinks.dialPhone(phoneString);
    }

    public final void trackClose(Boolean success) {
        TrackingEvent event = analytics.builder()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("estatements")
                .setEventLabel("tap close");

        if (success) {
            event.setEventAction("close enrollment success")
                    .send();
        }
        else {
            event.setEventAction("enrollment process failure")
                    .send();
        }
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
