/*
 * Drives the credit terms screen of the apply flow and keeps the shared apply state in step with
 * the terms checkbox. createView reloads that state, swaps in the new view behind a weak
 * reference, loads the terms link and sends a screen metric. Each link action first copies the
 * checkbox into the state and stores it, then opens its document. Submitting shows progress,
 * starts the apply run through the helper and clears the toolbar. An error from that run becomes a
 * message dialog whose OK button hides the progress and restores the saved navigation icon.
 */
package com.obrito.plugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class CreditTermsPresenter implements ScreenFactory<TermsAndConditionsView>, LookupFlow, ActionCallback, ToolbarConfigurable {

    public final SypiSdk flow;
    public final ApplyPresenter2 helper;
    public WeakReference<TermsAndConditionsView> viewRef;
    /**
     * Null until createView runs, so each handler that reads it needs a created view first.
     */
    public PreFillData termsConfig;
    public final ApplyController store;
    /**
     * Set in createView and reused by onAgreeCredit and onDownloadTerms.
     */
    public String termsLink = "";
    /**
     * Saved in onSubmitTerms just before the toolbar icon is cleared, and put back by onDialogOk.
     */
    public Drawable navigationIcon;

    public CreditTermsPresenter(SypiSdk flow) {
        // Starting with an empty reference lets every get() return null instead of failing on a
        // missing reference.
        this.viewRef = new WeakReference<>(null);
        this.flow = flow;
        this.helper = new ApplyPresenter2(flow);
        this.store = flow.getApplyController();
        // Failures reported by the helper's apply run are shown through showError on this
        // presenter.
        this.helper.setErrorHandler(this::showError);
    }

    @Override
    public TermsAndConditionsView createView(Context context) {
        // Reloaded on each view creation so the screen reflects whatever the store holds now.
        termsConfig = flow.getApplyController().getApplyState();
        TermsAndConditionsView view = newView(context);
        TermsAndConditionsView previous = viewRef.get();
        // The replaced view stops calling back into this presenter.
        if (previous != null) {
            previous.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyTexts(flow.getConfigManager());
        String termsLink = flow.getConfigManager().getBusinessRules().getLink("applyTerms");
        this.termsLink = termsLink;
        view.loadDocument(termsLink);
        // The skipped flag carries the checkbox state: saveTermsState writes isAccepted() into it,
        // so a recreated view shows the last stored choice.
        view.setIsTermsAndConditionsCheck(termsConfig.skipped);
        flow.getMetricsTracker().screenView("apply terms & conditions")
                .withProperties(ApplyController.paymentMethodName(termsConfig))
                .setPrs("3")
                .setApplyPrefilled(ApplyController.isPreApprovedApply(termsConfig))
                .send();
        return view;
    }

    public TermsAndConditionsView newView(Context context) {
        return new TermsAndConditionsView(context);
    }

    @Override
    public void navigateBack() {
        TermsAndConditionsView view = viewRef.get();
        if (view != null) {
            view.navigateBack();
        }
    }


    @Override
    public boolean canNavigateBack() {
        TermsAndConditionsView view = viewRef.get();
        // A view that has already been collected counts as unable to go back.
        return view != null && view.canNavigateBack();
    }

    public void onAgreeCredit() {
        saveTermsState();
        ExternalLinks.openUrl(termsLink);
        flow.getMetricsTracker().event("apply", "read and agree credit terms", "tap")
                .withProperties(ApplyController.paymentMethodName(termsConfig))
                .send();
    }

    public void onAgreeDisclosures() {
        saveTermsState();
        String disclosuresPath = flow.getConfigManager().getBusinessRules().getLink("applicationDisclosures");
        PdfStatementHandler.showDownloadProgress(flow, disclosuresPath);
        flow.getMetricsTracker().event("apply", "read and agree applications disclosure", "tap")
                .withProperties(ApplyController.paymentMethodName(termsConfig))
                .send();
    }

    public void onAgreeElectronicConsent() {
        saveTermsState();
        String consentPath = flow.getConfigManager().getBusinessRules().getLink("electronicConsent");
        ExternalLinks.openUrl(consentPath);
        flow.getMetricsTracker().event("apply", "read and agree consent to electronic statements", "tap")
                .withProperties(ApplyController.paymentMethodName(termsConfig))
                .send();
    }

    public void onSubmitted() {
        flow.getMetricsTracker().screenView("apply submission processing")
                .withProperties(ApplyController.paymentMethodName(termsConfig))
                .setApplyPrefilled(ApplyController.isPreApprovedApply(termsConfig))
                .send();
    }

    /**
     * Runs before each document opens, so the checkbox choice is stored before the screen is left.
     * It reads the view directly and needs one still alive.
     */
    public void saveTermsState() {
        TermsAndConditionsView view = viewRef.get();
        termsConfig.setSkipped(view.isAccepted());
        store.setApplyState(termsConfig);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onComplete() {
        // Completion clears the stored acceptance before the back navigation is tracked.
        termsConfig.setSkipped(false);
        store.setApplyState(termsConfig);
        flow.getApplyController().trackBackNavigation(termsConfig);
    }

    public final void showMessage(String message) {
        // The dialog is built later, once a Context is supplied, so the message is only captured
        // here.
        DialogBus.DialogFactory provider = context -> buildMessageDialog(message, context);
        // Posts to the main thread, and DialogUtils.postDialogProvider posts again before the
        // dialog is shown.
        MainThread.post(() -> showDialog(provider));
    }

    private Dialog buildMessageDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", this::onDialogOk);
        return builder.create();
    }

    private void onDialogOk(DialogInterface dialog, int which) {
        // The view may already be gone when OK is tapped; if so, only the icon is restored.
        TermsAndConditionsView view = viewRef.get();
        if (view != null) {
            view.showSubmission(false);
        }
        // Null when no submission has happened, so there is nothing to restore.
        if (navigationIcon != null) {
            ActionBarController actionBar = flow.getCachedView().getToolbarHelper();
            actionBar.setNavigationIcon(navigationIcon);
        }
    }

    public void onDownloadTerms() {
        saveTermsState();
        ExternalLinks.openUrl(termsLink);
        flow.getMetricsTracker().event("apply", "download terms & conditions", "tap")
                .withProperties(ApplyController.paymentMethodName(termsConfig))
                .send();
    }

    public void onSubmitTerms() {
        TermsAndConditionsView view = viewRef.get();
        // Progress appears before the apply run starts, so an early error can hide it again
        // through onDialogOk.
        view.showSubmission(true);
        helper.runApply();
        ActionBarController actionBar = flow.getCachedView().getToolbarHelper();
        Toolbar toolbar = actionBar.getToolbar();
        // The icon is captured before being cleared; without this, onDialogOk could not bring it
        // back.
        navigationIcon = toolbar.getNavigationIcon();
        actionBar.setNavigationIcon(null);
        // Removing the menu also removes the close item added in configureToolbar for as long as
        // the submission lasts.
        actionBar.getToolbar().getMenu().clear();
        flow.getMetricsTracker().event("apply", "terms & conditions", "tap submit")
                .withProperties(ApplyController.paymentMethodName(termsConfig))
                .send();
    }

    public static void showDialog(DialogBus.DialogFactory provider) {
        DialogUtils.postDialogProvider(provider);
    }

    public void onTermsChecked(boolean accepted) {
        // Maps the checkbox state to the metric action, for example true gives "tap enabled".
        String action = accepted ? "tap enabled" : "tap disabled";
        flow.getMetricsTracker().event("apply", "read and agree to credit terms", action)
                .withProperties(ApplyController.paymentMethodName(termsConfig))
                .send();
    }

    @Override
    public void configureToolbar(ActionBarController actionBar) {
        NavigationActions.addCloseItem(actionBar, this::onMenuItemSelected);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // The selected item is ignored; the result depends only on the flow and the stored consent
        // value.
        return NavigationActions.applyAndSubmit(flow, termsConfig.consent);
    }


    private void showError(ApiResponse response) {
        if (response != null) {
            // A null response gets fixed fallback text instead of a server message.
            showMessage(response.getMessage());
        } else {
            showMessage("Unknown error occurred");
        }
    }

}
