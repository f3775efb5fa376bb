/*
 * Shows the result screen for a non-approved apply decision and reports metrics about it.
 * createView builds the view, moves the listener from any earlier view to the new one, binds the
 * decision and sends a screen-view event through trackApply. Later user actions come back through
 * this presenter as listener: onDismiss logs the close and passes the approval type to the apply
 * controller, and callSupport logs the tap before dialing. The view is held only weakly, so the
 * presenter does not keep it alive.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Presents apply result view
 */
public class ApplyResultPresenter implements ScreenFactory<ApplyDecisionView>, ToolbarConfigurable, LookupFlow {

    public final ApprovalInfo decision;
    public final SypiSdk session;

    /**
     * Starts empty so the first createView finds no previous view to detach.
     */
    public WeakReference<ApplyDecisionView> viewRef = new WeakReference<>(null);

    public ApplyResultPresenter(SypiSdk session, ApprovalInfo decision) {
        this.session = session;
        this.decision = decision;
    }

    @Override
    public ApplyDecisionView createView(Context context) {
        ApplyDecisionView view = buildView(context);
        ApplyDecisionView previousView = viewRef.get();
        // Clearing the old view's listener stops a stale view from still calling back into this
        // presenter once a newer view has replaced it.
        if (previousView != null) {
            previousView.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);

        view.bindDecision(session.getConfigManager(), decision);
        view.showApprovalButton(session.getConfigManager(), session.getApplyController().isApplyApprovedContinueEnabled());

        // Runs on every createView, so each rebuilt view sends its own screen-view event.
        trackApply();

        return view;
    }

    /**
     * Subclasses can override this to supply a different view; createView wires whatever it
     * returns.
     */
    public ApplyDecisionView buildView(Context context) {
        return new ApplyDecisionView(context);
    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void configureToolbar(ActionBarController actionBarController) {
        // Passes null so the toolbar navigation gets no handler from this screen.
        actionBarController.setNavigationListener(null);
    }

    @Override
    public void onDismiss() {
        trackClose();
    }

    /**
     * Maps FRAUD to "fraud", REFERRED to "referred" and every other approval type to "denied",
     * then tells the apply controller the result type after the event is sent.
     */
    public void trackClose() {
        String message = "tap close";
        String category;
        switch (decision.getApprovalType()) {
            case FRAUD:
                category = "fraud";
                break;
            case REFERRED:
                category = "referred";
                break;
            default:
                category = "denied";
                break;
        }
        session.getMetricsTracker().event("apply", category, message).send();
        session.getApplyController().onApplyResult(decision.getApprovalType());
    }

    public void callSupport(String phone) {
        String message = String.format("tap call %s", phone);
        // Any type other than FRAUD, a denied decision included, gets the referred label.
        String category = decision.getApprovalType() == ApprovalInfo.ApprovalType.FRAUD
                ? "fraud customer support phone number"
                : "referred customer support phone number";
        session.getMetricsTracker()
                .event("apply", category, message)
                .withResultMethod(ApplyController.resultMethodName(decision))
                .send();
        ExternalLinks.dialPhone(phone);
    }

    /**
     * Uses the same three-way mapping as trackClose, with an "apply " prefix, for the screen-view
     * event.
     */
    public final void trackApply() {
        String category;
        switch (decision.getApprovalType()) {
            case FRAUD:
                category =  "apply fraud";
                break;
            case REFERRED:
                category = "apply referred";
                break;
            default:
                category = "apply denied";
                break;
        }

        session.getMetricsTracker().screenView(category)
                .withResultMethod(ApplyController.resultMethodName(decision))
                .setVersion("4")
                .setType(ApplyController.isNewApply(decision))
                .send();
    }
}
