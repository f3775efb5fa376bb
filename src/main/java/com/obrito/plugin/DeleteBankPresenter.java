/*
 * Drives the edit-banks screen, reaching its view only through a weak reference and sharing one
 * PaymentSummary with it. Saving a new bank or confirming a delete resets the host timer and hands
 * the service request to host.execute. On a "200" code the handler reloads the account list into
 * bankData, updates the selected bank and shows a status message; any other code shows an alert.
 * Both paths restart the timer. Deletion passes through a confirmation dialog whose buttons post
 * DeleteBankEvent values to DialogBus. Those events come back through onEvent because the
 * constructor registers this presenter.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class DeleteBankPresenter implements ScreenFactory<EditBanksTabView>, ToolbarConfigurable, DialogBus.DialogListener, ActionCallback {
    /**
     * Filled from the add-bank form by onSaveBank; routingNumber and nickName below are set at the
     * same time.
     */
    public String accountNumber;
    /**
     * Starts empty, so every handler reads it and returns early or skips work when the view has
     * not been created yet or has been collected.
     */
    public WeakReference<EditBanksTabView> viewRef = new WeakReference<>(null);
    public PaymentSummary bankData;
    public String routingNumber;
    public String nickName;
    /**
     * Passed to showDeleteBankAt when each view is created.
     */
    public int mode;

    public final SypiSdk host;

    public enum DeleteBankEvent {
        DELETE_BANK_SUCCESS,
        DELETE_BANK_CANCEL
    }

    public DeleteBankPresenter(SypiSdk host, PaymentSummary bankData, int defaultScreen) {
        this.host = host;
        this.bankData = bankData;
        this.mode = defaultScreen;
        // Registration is what lets the dialog buttons reach onEvent; without it the confirm and
        // cancel taps would be lost.
        DialogBus.register(this);
    }

    @Override
    public EditBanksTabView createView(Context context) {
        EditBanksTabView oldView = viewRef.get();
        // Detaches the previous view so a stale view can no longer call back into this presenter.
        if (oldView != null) {
            oldView.setListener((DeleteBankPresenter) null);
        }
        // A null summary is replaced with an empty one, so showDeleteBankAt and the later
        // loadBankAccounts calls always have an object to work on.
        if(bankData == null){
            bankData = new PaymentSummary();
        }
        EditBanksTabView view = newView(context);
        viewRef = new WeakReference<>(view);
        ConfigManager configManager = host.getConfigManager();
        view.setListener(this);
        view.showDeleteBankAt(bankData, mode);
        view.applyStrings(configManager);
        android.support.v4.media.d_2.k(host, "edit banks");
        return view;

    }
    public EditBanksTabView newView(Context context) {
        return new EditBanksTabView(context);
    }

    public void onAddNewBank() {
        EditBanksTabView editBanksTabView = viewRef.get();
        if (editBanksTabView != null) {
            TrackingEvent eventBuilder = host.getMetricsTracker().event("payments", "add new bank", "tap");
            eventBuilder.send();
            editBanksTabView.selectFirstTab();
        }
    }

    /**
     * Pushes the current bankData into the delete tab; it does nothing once the view is gone.
     * handleDeleteResponse posts this to the main thread after reloading the accounts.
     */
    public final void refreshBanks() {
        EditBanksTabView bankTab = viewRef.get();
        if (bankTab == null) {
            return;
        }
        DeleteBankView deleteBankView = bankTab.getDeleteBankView();
        deleteBankView.setBankData(bankData);
    }

    @Override
    public void configureToolbar(ActionBarController actionBarController) {
        ConfigManager configManager = host.getConfigManager();
        actionBarController.setTitle(configManager.getContent("payment", "editBanks", "screenTitle").getValue());
    }

    public void onAddBankSelected() {
        android.support.v4.media.a_2.logEvent(host, "payments", "select add bank", "tap");

    }

    public void onDeleteCancelled() {
        android.support.v4.media.a_2.logEvent(host, "payments", "confirm delete bank alert", "tap cancel");
    }

    public void onDeleteBankSelected() {
       android.support.v4.media.a_2.logEvent(host, "payments", "select delete bank", "tap");
    }

    @Override
    public void onComplete() {

    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Runs inside host.execute. On success it sends a second request to reload the accounts, then
     * selects the new bank by the returned bank_id. It navigates back from the current page and
     * reports the added bank by its display name.
     */
    private void handleAddBankResponse(ServiceRequest request) {
        ApiResponse apiResponse = ApiResponse.parse(request);
        if (apiResponse.getCode().equalsIgnoreCase("200")) {
            String bankId = JsonUtils.getStringOrEmpty(apiResponse.getJson(), "bank_id");
            //reload the bank accounts
            ApiResponse accountsResponse = ApiResponse.parse(PaymentRequests.createGetBankAccountsRequest(host.getSessionManager().getLoginState().getAccountId()));
            bankData.loadBankAccounts(accountsResponse.getJson());
            //set the selected bank
            bankData.setSelectedBankName(bankId);
            //fall back to the nickname of the selected bank
            if (TextUtils.isEmpty(nickName)) {
                if (bankData.findSelectedBank().getNickname() != null) {
                    nickName = bankData.findSelectedBank().getNickname();
                }
            }
            OperationList.OperationListBuilder eventBuilder = new OperationList.OperationListBuilder().back(host.getCachedView().getCurrentPage());
            host.getCachedView().navigateTo(eventBuilder.build());
            android.support.v4.media.a_2.logEvent(host, "payments", "bank added successfully", "alert");

            BankAccount selectedAcct = bankData.findSelectedBank();
            String bankName = selectedAcct.getDisplayName();
            String message = buildAddSuccessMessage(host.getConfigManager(), bankName);
            host.getCachedView().showStatus(2, message);
        } else {
            DialogUtils.showMessageAlert(host.getMetricsTracker(), "edit banks", apiResponse.getMessage());
        }
        // Runs on both branches, balancing the resetTimer call made in onSaveBank before the
        // request started.
        host.getCachedView().startTimer();
    }

    public void onSaveBank() {
        EditBanksTabView bankTab = viewRef.get();
        if (bankTab == null) {
            return;
        }
        AddBankView addView = bankTab.getPaymentAddBankView();
        host.getMetricsTracker().event("payments", "edit banks", "tap done").send();
        accountNumber = addView.getAccountNumber();
        routingNumber = addView.getRoutingNumber();
        nickName = addView.getNickName();
        String token = host.getSessionManager().getLoginState().getAccountId();
        // Pass the "C" argument unchanged; its meaning is defined by the request builder.
        ServiceRequest request = PaymentRequests.createAddBankAccountRequest(token, accountNumber, routingNumber, "C", nickName);

        // The timer is reset before the request is queued and restarted by handleAddBankResponse
        // when it finishes.
        host.getCachedView().resetTimer();
        host.execute(() -> handleAddBankResponse(request));
    }

    /**
     * Ignores the tap when the view is gone; otherwise it only shows the prompt, and the delete
     * itself waits for the dialog's positive button.
     */
    public void onDeleteBank(BankAccount account) {
        EditBanksTabView bankTab = viewRef.get();
        if (bankTab == null) {
            return;
        }
        showDeleteDialog(account);
        android.support.v4.media.a_2.logEvent(host, "payments", "delete bank", "tap");
        android.support.v4.media.d_2.k(host, "delete bank alert");
    }

    /**
     * Reached from onEvent on DELETE_BANK_SUCCESS. The bank id is read before queuing so that the
     * response handler gets a fixed value.
     */
    public void confirmDelete(BankAccount account) {
        host.getMetricsTracker().event("payments", "confirm delete bank alert", "tap delete").send();
        final String bankId = account.getBankId();
        final ServiceRequest request = PaymentRequests.createDeleteBankAccountRequest(bankId);
        host.getCachedView().resetTimer();
        host.execute(() -> handleDeleteResponse(request, bankId, account));
    }
    private void handleDeleteResponse(ServiceRequest request, String bankId, BankAccount account) {
        ApiResponse apiResponse = ApiResponse.parse(request);
        if (apiResponse.getCode().equalsIgnoreCase("200")) {
            ApiResponse accountsResponse = ApiResponse.parse(PaymentRequests.createGetBankAccountsRequest(host.getSessionManager().getLoginState().getAccountId()));
            bankData.loadBankAccounts(accountsResponse.getJson());
            // If no banks OR current bank deleted, clear the selected bank
            if (bankData.getBankAccounts().isEmpty() || bankId.equalsIgnoreCase(bankData.getSelectedBankName())) {
                bankData.setSelectedBankName("");
            }
            // Posted to the main thread because this handler runs through host.execute and
            // refreshBanks touches views.
            MainThread.post(this::refreshBanks);
            android.support.v4.media.a_2.logEvent(host, "payments", "bank deleted successfully", "alert");
            // The name comes from the account object passed in, since the deleted bank is no
            // longer in the reloaded list.
            String bankName = account.getDisplayName();
            String message = buildDeleteSuccessMessage(host.getConfigManager(), bankName);
            host.getCachedView().showStatus(2, message);

            host.getCachedView().startTimer();

        } else {
            DialogUtils.showMessageAlert(host.getMetricsTracker(), "edit banks", apiResponse.getMessage());
            host.getCachedView().startTimer();
        }

    }

    public String buildDeleteSuccessMessage(ConfigManager configManager, String bankName) {
        // String.replace swaps every occurrence of the literal token bank_name in the configured
        // text for the bank's name; the add message below works the same way.
        return configManager.getContent("payment", "editBanks", "deleteBank", "successMessage").getValue().replace("bank_name", bankName);
    }

    public String buildAddSuccessMessage(ConfigManager configManager,  String bankName) {
        return configManager.getContent("payment", "editBanks", "addBank", "successMessage").getValue().replace("bank_name", bankName);
    }

    @Override
    public void onEvent(Object event, Object[] params) {
        // DialogBus can deliver other event types, and those are ignored here.
        if (!(event instanceof DeleteBankEvent)) return;
        DeleteBankEvent deleteBankEvent = (DeleteBankEvent) event;
        switch (deleteBankEvent) {
            // Any unlisted value falls through to the cancel handling.
            default:
            case DELETE_BANK_CANCEL:
                onDeleteCancelled();
                break;
            case DELETE_BANK_SUCCESS:
                // The dialog posts the account as the first parameter; without a BankAccount
                // there, the event is dropped and no request is sent.
                if (params != null && params[0] != null && params[0] instanceof BankAccount) {
                    BankAccount bankAccRef = (BankAccount) params[0];
                    confirmDelete(bankAccRef);
                }
                break;
        }
    }

    public final void showDeleteDialog(BankAccount account) {
        // Passes a factory instead of a built dialog, so the dialog is created later against
        // whatever Context the provider supplies.
        DialogUtils.postDialogProvider(context -> createDeleteDialog(account, context));
    }

    private Dialog createDeleteDialog(final BankAccount account, Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View messageDialog = li.inflate(R.layout.sypi_delete_bank_prompt, null, false);

        TextView titleText = (TextView) messageDialog.findViewById(R.id.title_delete_bank_prompt);
        TextView deleteMessage = (TextView) messageDialog.findViewById(R.id.tv_delete_msg);

        host.getConfigManager().getContent("payment", "editBanks", "deleteBank", "confirmationDialogTitle").applyToTextView(titleText);
        host.getConfigManager().getContent("payment", "editBanks", "deleteBank", "confirmationDialogMessage").applyToTextView(deleteMessage);
        String accountName = account.getDisplayName();
        // Replaces the text set on the previous line with the same configured message, with
        // bank_name swapped for this account's display name.
        deleteMessage.setText(host.getConfigManager().getContent("payment", "editBanks", "deleteBank", "confirmationDialogMessage").getValue().replace("bank_name",accountName));
        builder.setView(messageDialog);
        //posts cancel event
        builder.setNegativeButton(R.string.sypi_cancel, (di, i) -> {
            DialogBus.post(DeleteBankEvent.DELETE_BANK_CANCEL, null);
        });
        //posts success with the account so that the event can call the delete request
        builder.setPositiveButton(R.string.sypi_delete, (di, i) -> {
            DialogBus.post(DeleteBankEvent.DELETE_BANK_SUCCESS, account);
        });
        return builder.create();
    }

}
