/*
 * Drives the payment-date picker screen. createView builds a new PaymentDateView, binds config
 * content and the PaymentSummary to it, and prepares the localized scheduled and past-due
 * messages. The view reports a chosen date back through onDateSelected, which stores it in the
 * shared PaymentSummary and navigates to a MakePaymentPresenter built on that same object. Confirm
 * is enabled only for a non-null date that does not fall on an already scheduled day.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.payments.view.PaymentDateView;

import java.lang.ref.WeakReference;
import java.util.Date;

public class SelectDatePresenter implements ScreenFactory<PaymentDateView>, ActionCallback {

    public SypiSdk appController;
    public PaymentSummary dateModel;
    /**
     * Starts with a null referent, so the first get in createView returns null; the view is held
     * weakly, so this presenter alone does not keep it alive.
     */
    public WeakReference<PaymentDateView> viewRef = new WeakReference<>(null);
    /**
     * Zero means no id has been assigned yet; the id generated on the first createView is reused
     * for every later view.
     */
    public int viewId;
    public String scheduledMessage;
    public String pastDueMessage;

    public SelectDatePresenter(SypiSdk appController, PaymentSummary data) {
        this.appController = appController;
        this.dateModel = data;
    }

    @Override
    public PaymentDateView createView(Context context) {
        PaymentDateView view = viewRef.get();
        ConfigManager configManager = appController.getConfigManager();

        Toolbar toolbar = appController.getCachedView().getToolbarHelper().getToolbar();
        configManager.getContent("payment", "selectDate", "screenTitle").applyToToolbar(toolbar);

        // Detaches the previous view's listener so that an old view can no longer call back into
        // this presenter.
        if(view != null) {
            view.setDateListener(null);
        }

        // Create the view and attach to the WeakReference
        view = new PaymentDateView(context);
        if(viewId == 0) {
            viewId = View.generateViewId();
        }
        view.setId(viewId);
        viewRef = new WeakReference<>(view);

        view.setDateListener(this);
        view.bindContent(configManager);

        // An empty summary is created when none was passed, so later reads of dateModel in this
        // presenter do not meet null.
        if(dateModel == null) {
            dateModel = new PaymentSummary();
        }


        scheduledMessage = configManager.getContent("payment", "selectDate", "paymentAlreadyScheduledMsg").getValue();
        String phone = configManager.getBusinessRules().getString("constants", "phoneNumber", "payment");
        // Replaces the literal token phone_number in the message with the configured payment phone
        // number.
        scheduledMessage = scheduledMessage.replace("phone_number", phone);
        pastDueMessage = configManager.getContent("payment", "selectDate", "datePastDueDateMsg").getValue();

        view.bindPaymentDetails(dateModel);
        view.setConfirmButtonEnabled(isConfirmEnabled(dateModel.getScheduledDate()));
        // Status messages are shown only on a fresh arrival; when navigating back, only the button
        // state is refreshed.
        if(!appController.getCachedView().isNavigatingBack()) {
            updateConfirmState(dateModel.getScheduledDate());
        } else {
            view.setConfirmButtonEnabled(isConfirmEnabled(dateModel.getScheduledDate()));
        }
        android.support.v4.media.d_2.k(appController, "change payment date");

        return view;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void onComplete() {
    }

    public void onDateSelected(Date date) {
        android.support.v4.media.a_2.logEvent(appController, "payments", "set selected date", "tap");
        dateModel.setScheduledDate(date);
        // Pops back to the account entry tagged i, then pushes a MakePaymentPresenter that shares
        // the updated dateModel.
        OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder()
                .popToTag(PluginSection.ACCOUNT, "i")
                .toViewControl(PluginSection.ACCOUNT, new MakePaymentPresenter(appController, dateModel));
        appController.getCachedView().navigateTo(builder.build());

    }

    public void updateConfirmState(Date date) {
        // At most one message is shown, and a blocked date takes priority: a date on a scheduled
        // day shows the scheduled message even if it is also past the due date, and the past-due
        // message needs a minimum due above zero, a due date, and a date after it.
        if(isBlockedDate(date)) {
            appController.getCachedView().showStatus(0, scheduledMessage);
        } else if(dateModel.getMinimumPaymentDue() > 0 && dateModel.getDueDate() != null && DateUtils2.isAfter(date, dateModel.getDueDate())) {
            appController.getCachedView().showStatus(1, pastDueMessage);
        }

        viewRef.get().setConfirmButtonEnabled(isConfirmEnabled(date));
    }

    public final boolean isBlockedDate(Date date) {
        boolean disabled = false;
        // Stops at the first scheduled date that falls on the same day.
        for (Date scheduledDate : dateModel.getScheduledDates()) {
            if (DateUtils2.isSameDay(date, scheduledDate)) {
                disabled = true;
                break;
            }
        }
        return disabled;
    }

    public final boolean isConfirmEnabled(Date date) {
        boolean result = true;
        // A null date, as when the model has no scheduled date yet, disables confirm before the
        // scheduled-dates scan runs.
        if(dateModel == null || date == null) {
            result = false;
        } else if(isBlockedDate(date)) {
            result = false;
        }
        return result;
    }
}
