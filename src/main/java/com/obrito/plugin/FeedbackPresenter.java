/*
 * Runs the feedback screen and sends what the user enters. createView builds a FeedbackView,
 * unhooks any earlier view, binds config content and logs a screen view; the view is kept only
 * through the weak viewRef that the other methods read. onSubmitClicked builds a request from the
 * view's selected option, text and email, marks the view as submitting and hands
 * handleSubmitResponse to ShopperSdk.execute. That method parses the reply. A failed or non-"200"
 * reply shows a dialog and clears the submitting state on the main thread, while success moves the
 * host to FeedbackPresenter2.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

public class FeedbackPresenter implements ScreenFactory<View>, ToolbarConfigurable, LookupFlow {
    public final SypiSdk host;
    /**
     * Weak so the presenter does not keep a closed view alive; it starts empty, so get() returns
     * null until createView runs.
     */
    public WeakReference<FeedbackView> viewRef = new WeakReference<>(null);

    public FeedbackPresenter(final SypiSdk host) {
        this.host = host;
    }

    @Override
    public View createView(Context context) {
        final FeedbackView feedbackView = new FeedbackView(context);
        final FeedbackView previousView = viewRef.get();
        // Unhooking the old view stops its callbacks from reaching this presenter, so only the
        // newest view drives it.
        if (previousView != null) {
            previousView.setPresenter(null);
        }
        viewRef = new WeakReference<>(feedbackView);
        feedbackView.setPresenter(this);
        feedbackView.setContent(host.getConfigManager());
        host.getMetricsTracker().screenView("feedback").send();
        return feedbackView;
    }

    @Override
    public void onBack() {
        // Back is handled like cancel, so it also records the "tap cancel" event.
        onCancelClicked();
    }

    public void onCancelClicked() {
        host.getMetricsTracker().event("feedback", "feedback navigation", "tap cancel").send();
        final PluginViewController hostView = host.getCachedView();
        hostView.goBack();
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    public void onIssueSelected(String issue) {
        // A null or empty issue records no event.
        if (TextUtils.isEmpty(issue)) {
            return;
        }
        // The label is lower-cased in the default locale, e.g. "Billing" becomes "tap billing".
        host.getMetricsTracker().event("feedback", "select an issue", String.format("tap %s", issue.toLowerCase())).send();
    }

    public void onSubmitClicked() {
        host.getMetricsTracker().event("feedback", "feedback navigation", "tap submit").send();
        // The view is read here on the calling thread, before the background work starts; all
        // three values are taken at tap time.
        FeedbackView feedbackView = viewRef.get();
        final ServiceRequest feedbackRequest = FeedbackRequestFactory.createSubmitFeedbackRequest(feedbackView.getSelectedOption(),
                                                                                                   feedbackView.getFeedbackText(),
                                                                                                   feedbackView.getEmail());
        // The busy state is set before the background task is queued, so the view shows it for the
        // whole request.
        feedbackView.setSubmitting(true);
        ShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                postSubmitResponse(feedbackRequest);
            }
        });
    }

    @Override
    public void configureToolbar(ActionBarController actionBarController) {
        final ConfigManager configManager = host.getConfigManager();
        //remove the back button
        actionBarController.setNavigationIcon((Drawable) null);
        configManager
                .getContent("appFeedback", "form", "title")
                .applyToToolbar(actionBarController.getToolbar());
    }

    private void postSubmitResponse(final ServiceRequest submitRequest) {
        handleSubmitResponse(submitRequest);
    }

    private void stopSubmitting() {
        final FeedbackView feedbackView = viewRef.get();
        // The view may have been collected while the request ran, so the null check avoids
        // touching a gone view.
        if (feedbackView != null) {
            feedbackView.setSubmitting(false);
        }
    }

    public final void postToMain() {
        // handleSubmitResponse runs on the executor thread, so the view update is posted to the
        // main thread.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                stopSubmitting();
            }
        });
    }

    public final void handleSubmitResponse(final ServiceRequest submitRequest) {
        ApiResponse feedbackResponse = null;
        // Any Throwable from adding the fingerprint or parsing is logged and leaves
        // feedbackResponse null, which leads to the generic error below.
        try {
            submitRequest.addFingerprint();
            feedbackResponse = ApiResponse.parse(submitRequest);
        } catch (Throwable cause) {
            Logger.logException(cause);
        }

        String errorMessage = "Sorry, we were unable to complete your request at this time. Please try again.";

        if (feedbackResponse == null) {
            DialogUtils.postMessage(errorMessage);
            postToMain();
            return;
        }

        // The code is compared as a string, and only "200" counts as success; an empty service
        // message falls back to errorMessage.
        if (!"200".equalsIgnoreCase(feedbackResponse.getCode())) {
            String message = feedbackResponse.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = errorMessage;
            }
            DialogUtils.postMessage(message);
            postToMain();
            return;
        }

        // On success the submitting state is not cleared here; the host moves on to
        // FeedbackPresenter2 instead.
        final PluginViewController hostView = host.getCachedView();
        hostView.navigateToModel(new FeedbackPresenter2(host));
    }
}
