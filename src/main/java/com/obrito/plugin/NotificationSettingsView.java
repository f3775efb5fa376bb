/*
 * Scrolling alert-settings screen with five checkbox rows: payment due, payment received and past
 * due under the payment header, and approved and declined under the spending header. initViews
 * inflates the layout and caches the child views, and bind must run before the view is usable,
 * since it fills texts from config, styles the controls, stores the error and save strings and
 * attaches every click handler. Checkbox taps go through notifyChanged to the listener, save and
 * refresh taps call onSave and onRefresh, and getAlertSettings and setAlertSettings move values
 * between the checkboxes and a NotificationPreferences. showContent, hideContent and showError
 * switch between the settings list and the error panel, and setSaveLoading swaps the save label
 * for a progress bar.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

/**
 * NotificationSettings view
 *
 * delegates all callbacks to the {@link AlertsSettingsPresenter} implementation
 */
public class NotificationSettingsView extends NestedScrollView {
    /**
     * Optional; every callback checks it for null, so taps before setListener do nothing.
     */
    public AlertsSettingsPresenter listener;
    /**
     * Filled by bind from the save errorTitle and errorSubtitle content and shown by showError;
     * both stay null until bind runs.
     */
    public String errorTitle;
    public String errorSubtitle;
    /**
     * Kept so setSaveLoading can restore the label after blanking it during a save.
     */
    public String saveButtonText;
    public ConstraintLayout alertsErrorContainer;
    public LinearLayout paymentDueOptionView;
    public LinearLayout paymentReceivedOptionView;
    public LinearLayout accountDueOptionView;
    public LinearLayout transactionApprovedOptionView;
    public LinearLayout transactionDeclinedOptionView;
    public TextView paymentHeader;
    public TextView paymentSubtitle;
    public TextView spendingHeader;
    public TextView spendingSubtitle;
    public TextView paymentDueTitle;
    public TextView paymentReceivedTitle;
    public TextView accountDueTitle;
    public TextView transactionApprovedTitle;
    public AppCompatCheckBox transactionApprovedCheckbox;
    public TextView transactionDeclinedTitle;
    public AppCompatCheckBox transactionDeclinedCheckbox;
    public TextView infoBody;
    public TextView infoBody2;
    public AppCompatButton saveButton;
    public AppCompatButton refreshButton;
    public View divider;
    public AppCompatCheckBox paymentDueCheckbox;
    public AppCompatCheckBox paymentReceivedCheckbox;
    public AppCompatCheckBox accountDueCheckbox;
    public ProgressBar saveLoadingBar;


    public NotificationSettingsView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        // attachToRoot true makes this scroll view the parent of the inflated hierarchy, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.sypi_notification_settings, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // fillViewport stretches the content to the full viewport height even when the list is
        // shorter than the screen.
        setFillViewport(true);

        paymentDueOptionView = findViewById(R.id.paymentDueOptionView);
        paymentReceivedOptionView = findViewById(R.id.paymentReceivedOptionView);
        accountDueOptionView = findViewById(R.id.accountDueOptionView);
        transactionApprovedOptionView = findViewById(R.id.transactionApprovedOptionView);
        transactionDeclinedOptionView = findViewById(R.id.transactionDeclinedOptionView);

        alertsErrorContainer = findViewById(R.id.alertsErrorContainer);
        paymentHeader = findViewById(R.id.tvPaymentHeader);
        paymentSubtitle = findViewById(R.id.tvPaymentSubtitle);
        // The option rows share the child ids tvTitle and checkbox, so each title and checkbox is
        // looked up inside its own row; a lookup on this view would return only the first match.
        paymentDueTitle = paymentDueOptionView.findViewById(R.id.tvTitle);

        paymentReceivedTitle = paymentReceivedOptionView.findViewById(R.id.tvTitle);
        accountDueTitle = accountDueOptionView.findViewById(R.id.tvTitle);
        spendingHeader = findViewById(R.id.tvSpendingHeader);
        spendingSubtitle = findViewById(R.id.tvSpendingSubtitle);
        transactionApprovedTitle = transactionApprovedOptionView.findViewById(R.id.tvTitle);
        transactionDeclinedTitle = transactionDeclinedOptionView.findViewById(R.id.tvTitle);

        paymentDueCheckbox = paymentDueOptionView.findViewById(R.id.checkbox);
        // Each shared checkbox id is replaced with a row-specific one, so the five checkboxes
        // carry distinct ids afterwards.
        paymentDueCheckbox.setId(R.id.cbPaymentDue);

        accountDueCheckbox = accountDueOptionView.findViewById(R.id.checkbox);
        accountDueCheckbox.setId(R.id.cbAccountDue);

        paymentReceivedCheckbox = paymentReceivedOptionView.findViewById(R.id.checkbox);
        paymentReceivedCheckbox.setId(R.id.cbPaymentReceived);

        transactionApprovedCheckbox = transactionApprovedOptionView.findViewById(R.id.checkbox);
        transactionApprovedCheckbox.setId(R.id.cbTransactionApproved);

        transactionDeclinedCheckbox = transactionDeclinedOptionView.findViewById(R.id.checkbox);
        transactionDeclinedCheckbox.setId(R.id.cbTransactionDeclined);

        infoBody = findViewById(R.id.tvInfoBody);
        infoBody2 = findViewById(R.id.tvInfoBody2);
        saveButton = findViewById(R.id.btnSave);
        refreshButton = findViewById(R.id.btnBodyErrorRefresh);

        saveLoadingBar = findViewById(R.id.saveLoadingBar);

        divider = findViewById(R.id.divider);
    }

    public NotificationPreferences getAlertSettings() {
        // Builds a new preferences object from the current checkbox states, one field per box,
        // e.g. the account-due box sets AccountPastDueAlerts.
        NotificationPreferences notificationPreferences = new NotificationPreferences();
        notificationPreferences.setAccountPastDueAlerts(accountDueCheckbox.isChecked());
        notificationPreferences.setPaymentDueAlerts(paymentDueCheckbox.isChecked());
        notificationPreferences.setPaymentReceivedAlerts(paymentReceivedCheckbox.isChecked());
        notificationPreferences.setPurchaseApproved(transactionApprovedCheckbox.isChecked());
        notificationPreferences.setPurchaseDeclined(transactionDeclinedCheckbox.isChecked());
        return notificationPreferences;
    }

    public void setAlertSettings(NotificationPreferences notificationPreferences) {
        // If hasAnyAlertEnabled is false every box is unchecked regardless of the individual
        // getters; otherwise each box follows its own getter.
        if(!notificationPreferences.hasAnyAlertEnabled()){
            accountDueCheckbox.setChecked(false);
            paymentDueCheckbox.setChecked(false);
            paymentReceivedCheckbox.setChecked(false);
            transactionApprovedCheckbox.setChecked(false);
            transactionDeclinedCheckbox.setChecked(false);
        } else {
            accountDueCheckbox.setChecked(notificationPreferences.getAccountPastDueAlerts());
            paymentDueCheckbox.setChecked(notificationPreferences.getPaymentDueAlerts());
            paymentReceivedCheckbox.setChecked(notificationPreferences.getPaymentReceivedAlerts());
            transactionApprovedCheckbox.setChecked(notificationPreferences.getPurchaseApproved());
            transactionDeclinedCheckbox.setChecked(notificationPreferences.getPurchaseDeclined());
        }
    }

    public void setBtnSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    /**
     * Enables or disables all five checkboxes together; the save button is controlled separately
     * through setBtnSaveEnabled.
     */
    public void setCheckboxClickableState(boolean enabled) {
        accountDueCheckbox.setEnabled(enabled);
        paymentDueCheckbox.setEnabled(enabled);
        paymentReceivedCheckbox.setEnabled(enabled);
        transactionApprovedCheckbox.setEnabled(enabled);
        transactionDeclinedCheckbox.setEnabled(enabled);
    }

    public void showError() {
        // The settings list is hidden before the error panel is shown; the two texts come from
        // bind, so they are null if bind has not run.
        hideContent();
        alertsErrorContainer.setVisibility(VISIBLE);
        infoBody.setText(errorTitle);
        infoBody2.setText(errorSubtitle);
    }

    public void setListener(AlertsSettingsPresenter listener) {
        this.listener = listener;
    }

    public void showContent() {
        // Mirrors hideContent and also hides the error panel that showError made visible; the save
        // loading bar is left as it is.
        alertsErrorContainer.setVisibility(GONE);
        paymentHeader.setVisibility(VISIBLE);
        paymentSubtitle.setVisibility(VISIBLE);
        spendingHeader.setVisibility(VISIBLE);
        spendingSubtitle.setVisibility(VISIBLE);
        paymentDueOptionView.setVisibility(VISIBLE);
        paymentReceivedOptionView.setVisibility(VISIBLE);
        accountDueOptionView.setVisibility(VISIBLE);
        transactionApprovedOptionView.setVisibility(VISIBLE);
        transactionDeclinedOptionView.setVisibility(VISIBLE);
        divider.setVisibility(VISIBLE);
        saveButton.setVisibility(VISIBLE);
    }

    public void bind(ConfigManager config) {
        ThemeStyler styles = config.getStyles();
        styles.applyBackground(this);

        config.getContent("more","alertsSettings", "payment","title").applyToTextView(paymentHeader);
        config.getContent("more","alertsSettings", "payment","subtitle").applyToTextView(paymentSubtitle);
        // Both subtitles are drawn at a fixed 60% opacity that is not taken from config.
        paymentSubtitle.setAlpha(0.6f);

        config.getContent("more","alertsSettings", "spending","title").applyToTextView(spendingHeader);
        config.getContent("more","alertsSettings", "spending","subtitle").applyToTextView(spendingSubtitle);
        spendingSubtitle.setAlpha(0.6f);

        config.getContent("more","alertsSettings", "payment","due").applyToTextView(paymentDueTitle);
        config.getContent("more","alertsSettings", "payment","received").applyToTextView(paymentReceivedTitle);
        config.getContent("more","alertsSettings", "payment","pastDue").applyToTextView(accountDueTitle);
        config.getContent("more","alertsSettings", "spending","approved").applyToTextView(transactionApprovedTitle);
        config.getContent("more","alertsSettings", "spending","declined").applyToTextView(transactionDeclinedTitle);

        // The same save/button content is read again below into saveButtonText so the label can be
        // restored after loading.
        config.getContent("more","alertsSettings", "save","button").applyToButton(saveButton);

        styles.styleCheckBoxDefault(paymentDueCheckbox);
        styles.styleCheckBoxDefault(paymentReceivedCheckbox);
        styles.styleCheckBoxDefault(accountDueCheckbox);
        styles.styleCheckBoxDefault(transactionApprovedCheckbox);
        styles.styleCheckBoxDefault(transactionDeclinedCheckbox);
        styles.inset(paymentDueCheckbox, accountDueCheckbox, paymentReceivedCheckbox,
                transactionApprovedCheckbox, transactionDeclinedCheckbox);
        styles.applyTextOnBackground(infoBody);
        styles.applyTextOnBackground(infoBody2);
        styles.tintProgressBar(saveLoadingBar);

        errorTitle = config.getContent("more","alertsSettings", "save","errorTitle").getValue();
        errorSubtitle = config.getContent("more","alertsSettings", "save","errorSubtitle").getValue();
        saveButtonText = config.getContent("more","alertsSettings", "save","button").getValue();

        config.getContent("activity", "refreshButton").applyToButton(refreshButton);
        Drawable refreshIcon = ResourcesCompat.getDrawable(getResources(),
                R.drawable.sypi_ic_refresh, null).mutate();
        refreshIcon.setColorFilter(styles.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        refreshButton.setCompoundDrawablesWithIntrinsicBounds(refreshIcon, null, null ,null);
        refreshButton.setTextColor(styles.getPrimaryColor());
        // Click handlers are attached only here, so a view whose bind has not run ignores every
        // tap.
        saveButton.setOnClickListener(this::onSecondaryActionClick);
        refreshButton.setOnClickListener(this::onRetryClick);
        paymentDueCheckbox.setOnClickListener(this::onPaymentDueToggle);
        accountDueCheckbox.setOnClickListener(this::onAccountDueToggle);
        paymentReceivedCheckbox.setOnClickListener(this::onPaymentReceivedToggle);
        transactionApprovedCheckbox.setOnClickListener(this::onTransactionApprovedToggle);
        transactionDeclinedCheckbox.setOnClickListener(this::onTransactionDeclinedToggle);
    }

    private void onRetryClick(View view) {
        if(listener != null){
            listener.onRefresh();
        }
    }

    private void onPaymentDueToggle(View view) {
        // The row title, lowercased, serves as the toggle name, e.g. a title of Payment Due is
        // reported as payment due together with the box's new checked state.
        notifyChanged(paymentDueTitle.getText().toString().toLowerCase(), paymentDueCheckbox.isChecked());
    }

    private void onAccountDueToggle(View view) {
        notifyChanged(accountDueTitle.getText().toString().toLowerCase(), accountDueCheckbox.isChecked());
    }

    private void onPaymentReceivedToggle(View view) {
        notifyChanged(paymentReceivedTitle.getText().toString().toLowerCase(), paymentReceivedCheckbox.isChecked());
    }

    private void onTransactionApprovedToggle(View view) {
        notifyChanged(transactionApprovedTitle.getText().toString().toLowerCase(), transactionApprovedCheckbox.isChecked());
    }

    private void onTransactionDeclinedToggle(View view) {
        notifyChanged(transactionDeclinedTitle.getText().toString().toLowerCase(), transactionDeclinedCheckbox.isChecked());
    }

    private void onSecondaryActionClick(View view) {
        if(listener != null) {
            listener.onSave();
        }
    }

    /**
     * Each toggle first asks the listener to update the save button and then reports the toggle
     * name and state; both calls are skipped when no listener is set.
     */
    public final void notifyChanged(String toggleName, boolean isChecked) {
        if(listener != null){
            listener.updateSaveButton();
            listener.trackToggle(toggleName, isChecked);
        }
    }

    /**
     * Hides the headers, option rows, divider and save button but leaves the error panel as it is,
     * so showError makes that panel visible afterwards.
     */
    public void hideContent() {
        paymentHeader.setVisibility(GONE);
        paymentSubtitle.setVisibility(GONE);
        spendingHeader.setVisibility(GONE);
        spendingSubtitle.setVisibility(GONE);
        paymentDueOptionView.setVisibility(GONE);
        paymentReceivedOptionView.setVisibility(GONE);
        accountDueOptionView.setVisibility(GONE);
        transactionApprovedOptionView.setVisibility(GONE);
        transactionDeclinedOptionView.setVisibility(GONE);
        divider.setVisibility(GONE);
        saveButton.setVisibility(GONE);
    }

    /**
     * While saving, the bar is shown and the button label is emptied; false hides the bar and
     * restores the label that bind stored.
     */
    public void setSaveLoading(boolean isSaveLoading) {
        if(isSaveLoading){
            saveLoadingBar.setVisibility(VISIBLE);
            setSaveBtnTextVisibility(false);
        } else {
            saveLoadingBar.setVisibility(GONE);
            setSaveBtnTextVisibility(true);
        }
    }

    private void setSaveBtnTextVisibility(boolean enabled) {
        if(enabled) {
            saveButton.setText(saveButtonText);
        } else {
            saveButton.setText("");
        }
    }
}
