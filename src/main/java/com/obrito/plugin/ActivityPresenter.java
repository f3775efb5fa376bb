/*
 * Drives a two-tab account screen: tab 0 lists payments, pending authorizations and posted
 * transactions, and tab 1 lists PDF statements. createView builds a TransactionsTabView and keeps
 * only a weak reference to it, so each refresh method first checks that the view still exists.
 * Background requests run through ShopperSdk.execute and come back through MainThread.post before
 * any view is touched. SDK events arrive through onEvent(PluginEvent), and dialog results (filter
 * choices, bottom-sheet items, retry choices) arrive through onEvent(Object, Object[]). Together
 * these update the shared fields selectedFilter, filterActive, activityItems, displayedItems,
 * selectedStatement and selectedType.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityPresenter implements ScreenFactory<TransactionsTabView>, PluginEventListener,
        DialogBus.DialogListener, ToolbarConfigurable, ActionCallback {

    /**
     * Stays null until it is filled lazily from the first bill cycle. A label of "Payments"
     * switches the list to rows built from activityItems instead of the bill-cycle history.
     */
    public FilterOption selectedFilter = null;
    /**
     * Lets only one refreshActivity run at a time. compareAndSet sets it, and resetState clears it
     * once the background fetch has been started.
     */
    public AtomicBoolean loadingFlag = new AtomicBoolean(false);
    /**
     * True when the chosen filter's value is not "-1". While true, mergeItems leaves out scheduled
     * payments and pending authorizations, and the filter button shows its clear text.
     */
    public AtomicBoolean filterActive = new AtomicBoolean(false);

    /**
     * Null means the payment activity has not been fetched yet, so loadActivity sends a request.
     * loadItems replaces it whenever a response succeeds.
     */
    public List<PaymentConfirmation> activityItems;

    public int tabIndex;
    public String disclosuresLabel = "";
    /**
     * Holds the rows last built by refreshTransactions, header rows included. It starts as an
     * empty list so showActivityOrError can call isEmpty before any build.
     */
    public List<Transaction> displayedItems;
    public String statementLabel;
    /**
     * Label of the last bottom-sheet item tapped. openStatementPdf, showPdfError and
     * trackStatementOptions compare it with disclosuresLabel, statementLabel and the
     * terms-and-conditions text.
     */
    public String selectedType;

    public List<StatementInfo.StatementDetail> statements;
    public StatementDeliveryType deliveryType;
    /**
     * Placeholder built from an empty JsonObject; selectStatement replaces it.
     */
    public StatementInfo.StatementDetail selectedStatement = new StatementInfo.StatementDetail(new JsonObject());

    public ActionBarController toolbarProvider;
    /**
     * Starts empty, so every method that checks for null returns early until createView runs.
     */
    public WeakReference<TransactionsTabView> viewRef = new WeakReference<>(null);
    public OnResultListener viewListener = this::selectStatementInternal;
    public SypiSdk sdk;
    public final ConfigManager strings;
    public EStatementPresenter featureFlags;
    public PdfStatementsLoader statementsState;

    /**
     * Registers with the SDK and with DialogBus so that both kinds of onEvent calls reach this
     * presenter.
     */
    public ActivityPresenter(SypiSdk sdk, int tabIndexSelected) {
        this.displayedItems = Collections.emptyList();
        this.sdk = sdk;
        statementsState = sdk.getPdfStatementsLoader();
        sdk.registerView(this);
        DialogBus.register(this);
        strings = sdk.getConfigManager();
        tabIndex = tabIndexSelected;
        featureFlags = sdk.getEStatementPresenter();
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public TransactionsTabView createView(Context ctx) {
        TransactionsTabView tabs = new TransactionsTabView(ctx, sdk, strings, tabIndex);
        TransactionsTabView ref = viewRef.get();
        if(ref != null) {
            ref.releaseViews();
        }
        viewRef = new WeakReference<>(tabs);
        tabs.setPresenter(this);
        refreshStatementsView();
        refreshTransactions();
        if(featureFlags.isElectronic()) {
            loadStatements();
        }
        disclosuresLabel = strings.getContent("activity", "pdfStatement", "disclosuresLabel").getValue();
        statementLabel = strings.getContent("activity", "pdfStatement", "statementLabel").getValue();
        return tabs;
    }

    /**
     * Stops at the first pending PaymentConfirmation or at any AuthorizationDetails. For example,
     * [posted confirmation, authorization] returns true.
     */
    public final boolean hasPending(List<Object> items) {
        for(Object item : items) {
            if(item instanceof PaymentConfirmation && ((PaymentConfirmation) item).isPending()) {
                return true;
            } else if(item instanceof AuthorizationDetails) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of hasPending: stops at the first non-pending PaymentConfirmation or at any
     * TransactionItem.
     */
    public final boolean hasPosted(List<Object> items) {
        for(Object item : items) {
            if(item instanceof PaymentConfirmation && !((PaymentConfirmation) item).isPending()) {
                return true;
            } else if(item instanceof TransactionItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the cached activityItems when they exist. Otherwise it shows the spinner and fetches
     * this account's payment activity off the main thread; the result reaches handleFilterResponse
     * through fetchFilter.
     */
    public final void loadActivity() {
        if(activityItems != null) {
            showActivity();
        } else {
            viewRef.get().getTransactionsView().showLoading();
            ServiceRequest req = PaymentRequests.createPaymentActivityRequest(sdk.getTextWatcherHolder().getAccount().getAccountId());
            ShopperSdk.execute(() -> fetchFilter(req));
        }
    }

    public final void sortRows(List<Transaction> rows) {
        Collections.sort(rows, ActivityPresenter::compareByDate);
    }

    /**
     * A second tap while a refresh is running returns here without doing anything.
     */
    public final void refreshActivity() {
        if (!loadingFlag.compareAndSet(false, true)) {
            return;
        }
        viewRef.get().getTransactionsView().showLoading();
        ShopperSdk.execute(() -> resetState());
    }

    /**
     * Returns without rendering when there is no view, or when there is no selected filter and no
     * first bill cycle to fall back on.
     */
    public final void showActivity() {
        TransactionsTabView tabs = viewRef.get();
        if(tabs == null) return;
        tabs.getTransactionsView();
        if(selectedFilter == null) {
            selectedFilter = sdk.getTransactionHistory().getFirstBillCycle();
        }
        if(selectedFilter == null) {
            return;
        }
        refreshTransactions();
    }

    /**
     * Requests the next page of the current bill cycle while more pages exist, except under the
     * "Payments" filter. For example, if the current page is 2, page 3 is loaded.
     */
    public void applyFilterCount() {
        TransactionsTabView tabs = viewRef.get();
        if(tabs == null) {
            return;
        }
        if(this.selectedFilter == null || !this.selectedFilter.getLabel().equals("Payments")) {
            if (sdk.getTransactionHistory().hasMorePages()) {
                int page = sdk.getTransactionHistory().getCurrentPageNumber();
                if(selectedFilter == null) {
                    selectedFilter = sdk.getTransactionHistory().getFirstBillCycle();
                }
                sdk.getTransactionHistory().startLoadingBillCycle(selectedFilter, page + 1);
            }
        }
    }

    /**
     * Resets both this presenter and the history to the first bill cycle. The button text is
     * updated only when a view is present.
     */
    public void clearFilter() {
        android.support.v4.media.a_2.logEvent(sdk, "activity",
                "clear filter", "tap");
        filterActive.getAndSet(false);
        selectedFilter = sdk.getTransactionHistory().getFirstBillCycle();
        sdk.getTransactionHistory().selectFirstBillCycle();
        TransactionsTabView tabs = viewRef.get();
        if (tabs == null) {
            return;
        }
        tabs.getTransactionsView().setFilterButtonText();
    }

    /**
     * The filter button works as a toggle: when a filter is active it clears it, otherwise it
     * opens the bill-cycle chooser.
     */
    public void onFilterClicked() {
        if(filterActive.get()) {
            clearFilter();
        } else {
            sdk.getMetricsTracker().event("activity", "filter", "tap").send();
            showFilterOptions();
        }
    }

    public void onRefreshClicked() {
        TransactionsTabView tabs = viewRef.get();
        if (tabs == null) {
            return;
        }
        android.support.v4.media.a_2.logEvent(sdk, "activity",
                "activity refresh", "tap");
        // A filtered list reloads only the chosen bill cycle or the payments. Otherwise the full
        // refresh runs, subject to loadingFlag.
        if (filterActive.get()) {
            reloadFilteredActivity();
        } else {
            refreshActivity();
        }
    }

    /**
     * Disclosures always use the fixed file name "StatementDisclosure"; any other choice uses the
     * statement's legal insert. An empty client id, an empty file name or a failed load shows the
     * error dialog instead of opening a chooser for the PDF URL.
     */
    public final void openStatementPdf() {
        String fileName;
        if(selectedType.equals(disclosuresLabel)) {
            fileName = "StatementDisclosure";
        } else {
            fileName = selectedStatement.getLegalInsert();
        }
        if(TextUtils.isEmpty(statementsState.getClientId()) || TextUtils.isEmpty(fileName) || statementsState.getLoadState() == LoadState.LOAD_FAILED) {
            showPdfError(false);
        } else {
            String url = buildLegalUrl(fileName);
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(Uri.parse(url), "application/pdf");
            Intent chooser = Intent.createChooser(view, selectedType);
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SypiSdk.getCurrentActivity().startActivity(chooser);
            android.support.v4.media.d_2.k(sdk, "statement disclosures");
        }
    }

    /**
     * No dialog is shown when there are no bill cycles.
     */
    public final void showFilterOptions() {
        List<FilterOption> billCycles = sdk.getTransactionHistory().getBillCycles();
        if (billCycles.isEmpty()) {
            return;
        }
        showFilterDialog(billCycles);
    }

    /**
     * The sheet always lists the statement and disclosures items. The terms-and-conditions item is
     * added only when the legal insert is not "None" (case-insensitive). The tapped item comes
     * back through onEvent as a MenuItem2.
     */
    public void showStatementOptions() {
        StatementInfo.StatementDetail statement = selectedStatement;
        sdk.getMetricsTracker().event("statements", "view statement", "tap")
                .setValue(statement.getValue()).send();
        BottomSheetMenuDialog.BottomSheetMenuBuilder builder = new BottomSheetMenuDialog.BottomSheetMenuBuilder()
                .setTitle(statement.getLabel());
        BottomSheetMenuDialog.BottomSheetMenuBuilder statements = builder.addItem(R.id.bottomMenuStatement, statementLabel, R.drawable.ic_sypi_pdf);
        builder = statements.addItem(R.id.bottomMenuDisclosures, disclosuresLabel, R.drawable.ic_sypi_pdf);

        if(!statement.getLegalInsert().equalsIgnoreCase("None")) {
            builder.addItem(R.id.bottomMenuTC, "Changes to Your Terms & Conditions", R.drawable.ic_sypi_web);
        }
        sdk.getDialogController().showDialog(builder.build(), "sypi_bottom_sheet_dialog");
        android.support.v4.media.d_2.k(sdk, "statement options");
    }

    /**
     * Shows the load-failure state and hides the filter when there are no bill cycles. The failure
     * screen is tracked only while the activity tab (index 0) is current.
     */
    public final void showEmptyState() {
        TransactionsTabView tabs = viewRef.get();
        if (tabs == null) {
            return;
        }
        ActivityListView transactions = tabs.getTransactionsView();
        transactions.showLoadingFailure();
        if(sdk.getTransactionHistory().getBillCycles().isEmpty()) {
            transactions.hideFilter();
        }
        if(tabIndex == 0) {
            showRetrieveFailure();
        }

    }

    public final void trackStatementOptions() {
        // Reads the statement label fresh from config instead of using statementLabel, which is
        // null before the first createView.
        if(strings.getContent("activity", "pdfStatement", "statementLabel").getValue().equals(selectedType)) {
            sdk.getMetricsTracker().event("statements", "statement options", "tap statement")
                    .setValue(selectedStatement.getValue()).send();
        } else {
            String type;
            String insert;
            if(selectedType.equals(disclosuresLabel)) {
                insert = "StatementDisclosure";
                type = "tap statement disclosures";
            } else {
                insert = selectedStatement.getLegalInsert();
                type = "tap changes in terms & conditions";
            }
            // An empty URL is tracked when there is no client id, because buildLegalUrl needs one
            // for its placeholder replacement.
            String value = statementsState.getClientId() == null ? "" : buildLegalUrl(insert);
            sdk.getMetricsTracker().event("statements", "statement options", type)
                    .setValue(selectedStatement.getValue())
                    .setUrl(value)
                    .send();
        }
    }

    public void showRetrieveFailure() {
        String failReason = sdk.getTransactionHistory().getErrorMessage();
        sdk.getMetricsTracker().screenView("retrieve activity failure")
                .setMessage(failReason)
                .send();
    }

    public final void refreshStatementsView() {
        TransactionsTabView tabs = viewRef.get();
        if (tabs == null) {
            return;
        }
        // The tabs are hidden unless electronic statements are enabled.
        tabs.hideTabs(!featureFlags.isElectronic());
    }

    /**
     * Stores the statement list and delivery type for refreshStatementsList. The list is shown
     * only on LOAD_SUCCEED; any other state shows the loader's error text.
     */
    public final void loadStatements() {
        TransactionsTabView tabs = viewRef.get();
        if (tabs == null) {
            return;
        }
        EStatementPresenter electronic = sdk.getEStatementPresenter();
        PdfStatementsLoader state = sdk.getPdfStatementsLoader();
        statements = sdk.getPdfStatementsLoader().getBillCycles();
        deliveryType = electronic.getDeliveryType();
        if(state.getLoadState() == LoadState.LOAD_SUCCEED) {
            tabs.getStatementsView().updateStatements(deliveryType, statements);
        } else {
            tabs.getStatementsView().setMessageText(state.getStatementsError());
        }
    }

    /**
     * Main render path. A failed history shows the empty state. Otherwise rows come from
     * activityItems under "Payments", or from the merged scheduled, pending and posted lists.
     * Empty rows show the history's current token as a message when it is non-null, or the empty
     * state when it is null.
     */
    public final void refreshTransactions() {
        TransactionsTabView tabs = viewRef.get();
        if (tabs == null) {
            return;
        }
        ActivityListView transactions = tabs.getTransactionsView();
        if(sdk.getTransactionHistory().getState() == LoadState.LOAD_FAILED) {
            showEmptyState();
        } else {
            String label;
            if (selectedFilter == null) {
                selectedFilter = sdk.getTransactionHistory().getFirstBillCycle();
            }
            if (selectedFilter == null) {
                // Falls back to an empty label when no bill cycle exists, so the equals check
                // below still works.
                label = "";
            } else {
                label = selectedFilter.getLabel();
            }
            if (label.equals("Payments")) {
                displayedItems = buildRowsFrom(activityItems);
            } else {
                displayedItems = buildRows(mergeItems(sdk.getPaymentsManager().getScheduledPayments(), sdk.getTransactionHistory().getPendingAuths(), sdk.getTransactionHistory().getCurrentTransactions()));
            }
            if (displayedItems.isEmpty()) {
                String message = sdk.getTransactionHistory().getCurrentToken();
                if (message != null) {
                    transactions.showMessage(message, label);
                    showNoActivity(message);
                } else {
                    showEmptyState();
                }

            } else {
                transactions.showTransactions(label, displayedItems);
                if(tabIndex == 0) {
                    showActivityOrError();
                }
                if(filterActive.get()) {
                    transactions.setClearButtonText();
                } else {
                    transactions.setFilterButtonText();
                }
                // label is empty here when no bill cycle exists to act as the default filter.
                transactions.setFilterLabelText(label);
            }
        }
    }

    /**
     * Runs on the background thread started by loadActivity. It parses the response there and
     * posts the handling to the main thread, because handleFilterResponse touches views.
     */
    private void fetchFilter(final ServiceRequest request) {
        ApiResponse res = ApiResponse.parse(request);
        MainThread.post(() -> onFilterFailed(res));
    }

    public final void handleFilterResponse(ApiResponse apiResponse) {
        TransactionsTabView tabs = viewRef.get();
        if (tabs == null) {
            return;
        }
        ActivityListView transactions = tabs.getTransactionsView();
        transactions.hideLoading();
        // The status code is compared as a string. Anything other than "200" shows the empty state
        // and leaves activityItems unchanged.
        if (!apiResponse.getCode().equalsIgnoreCase("200")) {
            showEmptyState();
        } else {
            loadItems(apiResponse.getJson());
            refreshTransactions();
        }
    }

    /**
     * Pending details are checked before the category. So a pending item tracks its payment id,
     * category "255" tracks a refund with its transaction id, and all other items count as
     * processed payments.
     */
    public final void trackPaymentTransaction(Transaction result) {
        TrackingEvent param;
        if (result.getPendingDetails() != null) {
            android.support.v4.media.a_2.logEvent(sdk, "activity",
                    "pending payment", "tap");
            param = sdk.getMetricsTracker().screenView("activity details")
                    .setValue(result.getPaymentId())
                    .setType("pending payment");
        } else if (result.getCategory().equals("255")) {
            android.support.v4.media.a_2.logEvent(sdk, "activity",
                    "refund transaction", "tap");
            param = sdk.getMetricsTracker().screenView("activity details")
                    .setValue(result.getTransactionId())
                    .setType("refund transaction");
        } else {
            android.support.v4.media.a_2.logEvent(sdk, "activity",
                    "processed payment", "tap");
            param = sdk.getMetricsTracker().screenView("activity details")
                    .setValue(result.getTransactionId())
                    .setType("processed payment");
        }
        param.send();
    }

    /**
     * Pending transactions are tracked by reference number; processed ones are tracked by
     * transaction id.
     */
    public final void trackProcessedTransaction(Transaction result) {
        TrackingEvent param;
        if (result.getPendingDetails() != null) {
            android.support.v4.media.a_2.logEvent(sdk, "activity",
                    "pending transaction", "tap");
            param = sdk.getMetricsTracker().screenView("activity details")
                    .setValue(result.getReferenceNumber())
                    .setType("pending transaction");
        } else {
            android.support.v4.media.a_2.logEvent(sdk, "activity",
                    "processed transaction", "tap");
            param = sdk.getMetricsTracker().screenView("activity details")
                    .setValue(result.getTransactionId())
                    .setType("processed transaction");
        }
        param.send();
    }

    /**
     * Under "Payments" this goes through loadActivity, which may reuse the cache. Any other filter
     * restarts its bill cycle at page 0.
     */
    public final void reloadFilteredActivity() {
        viewRef.get().getTransactionsView().showLoading();
        if(selectedFilter.getLabel().equals("Payments")) {
            loadActivity();
        } else {
            sdk.getTransactionHistory().startLoadingBillCycle(selectedFilter, 0);
        }
    }

    /**
     * Preselects the current filter's value, or the first bill cycle's value, or "" when neither
     * exists. The choice returns through onEvent as a FilterOption.
     */
    public void showFilterDialog(List<FilterOption> billCycles) {
        final TransactionHistory t = sdk.getTransactionHistory();
        String filterValue;
        if (selectedFilter == null) {
            FilterOption first = t.getFirstBillCycle();
            if(first == null) {
                filterValue = "";
            } else {
                filterValue = first.getValue();
            }
        } else {
            filterValue = selectedFilter.getValue();
        }
        FilterPromptDialog filterDialog = FilterPromptDialog.newInstance(filterValue, billCycles);
        sdk.getDialogController().showDialog(filterDialog, "activityFilter");
        android.support.v4.media.d_2.k(sdk, "activity filter");
    }

    /**
     * Replaces the cache rather than appending to it: scheduled payments go first, then processed
     * ones.
     */
    public final void loadItems(JsonObject response) {
        activityItems = new ArrayList<>();
        activityItems.addAll(sdk.getPaymentsManager().parseScheduled(response));
        activityItems.addAll(sdk.getPaymentsManager().parseProcessed(response));
    }

    private void onFilterFailed(ApiResponse apiResponse) {
        handleFilterResponse(apiResponse);
    }

    /**
     * Fills the {client_id} and {legal_insert} placeholders of the "ebillLegal" link. For example,
     * a template "{client_id}-{legal_insert}" with client "C1" and file "StatementDisclosure"
     * gives "C1-StatementDisclosure".
     */
    public final String buildLegalUrl(String fileName) {
        JsonConfigReader rules = strings.getBusinessRules();
        return rules.getLink("ebillLegal")
                .replace("{client_id}", statementsState.getClientId())
                .replace("{legal_insert}", fileName);
    }

    /**
     * Runs off the main thread and clears loadingFlag after starting the payment fetch, so the
     * next refresh is allowed.
     */
    private void resetState() {
        sdk.getPaymentsManager().fetchPayments();
        sdk.getCachedView().startTimer();
        loadingFlag.getAndSet(false);
    }

    private void selectStatementInternal(StatementInfo.StatementDetail detail) {
        selectStatement(detail);
    }

    @Override
    public void onEvent(PluginEventListener.PluginEvent event) {
        // Events are ignored unless this presenter is the cached view's current model.
        if(sdk.getCachedView().getCurrentModel() != this) return;
        switch(event) {
            case ACCOUNT_ACTIVITY:
            case PENDING_PAYMENT_ACTIVITY:
            case PAYMENT:
                showActivity();
                break;
            case PDF_ERROR:
                showPdfError(true);
                break;
            case PDF_STATEMENTS_SERVICE:
                refreshStatementsView();
                break;
            case PDF_STATEMENTS_FETCH_FINISHED:
            case PDF_PERMISSIONS:
                // Both a finished fetch and a permission result queue a save of the loaded
                // statement's PDF URL.
                PdfStatementHandler handler = new PdfStatementHandler(
                        sdk);
                handler.queuePdfSave(statementsState.getStatements().getPdfUrl());
                break;
            case PENDING_PAYMENT_ACTIVITY_ERROR:
            case ACCOUNT_ACTIVITY_FETCH_ERROR:
                showEmptyState();
                break;
        }
    }

    /**
     * serverError is true only for the PDF_ERROR event; it then tracks the loader's fetch error
     * instead of the config body text. The dialog always shows the config body. The tracking name
     * is chosen from selectedType.
     */
    public final void showPdfError(boolean serverError) {
        sdk.getCachedView().startTimer();
        String trackingId;
        if(selectedType.equals(disclosuresLabel)) {
            trackingId = "statement disclosures error alert";
        } else if(selectedType.equals("Changes to Your Terms & Conditions")) {
            trackingId = "changes in terms & conditions";
        } else {
            trackingId = "statement error alert";
        }
        String reason = sdk.getConfigManager().getContent("activity", "pdfStatement", "pdfErrorBody").getValue();
        // The dialog is built later, using the Context that DialogUtils supplies.
        DialogUtils.postDialogProvider(ctx -> buildErrorDialog(reason, ctx));
        String trackedReason = serverError ? statementsState.getFetchError() : reason;
        sdk.getMetricsTracker().screenView(trackingId)
                .setMessage(trackedReason)
                .send();
    }

    /**
     * Only tracks; it changes no views. Empty rows with a null token are tracked as a retrieve
     * failure, and empty rows with a token as no activity.
     */
    public final void showActivityOrError() {
        if(displayedItems.isEmpty()) {
            String message = sdk.getTransactionHistory().getCurrentToken();
            if (message == null) {
                showRetrieveFailure();
            } else {
                showNoActivity(message);
            }
        } else {
            android.support.v4.media.d_2.k(sdk, "activity");
        }
    }

    private Dialog buildErrorDialog(String reason, Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(sdk.getConfigManager().getContent("activity", "pdfStatement","pdfErrorTitle").getValue());
        builder.setMessage(reason);
        builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        return builder.create();
    }

    /**
     * Builds a pending section and then a posted section. Each has a header row followed by rows
     * sorted newest first, and the last row of each section gets setDisputed(true). For example,
     * [pending payment P, posted item A, authorization B] gives [pending header, P and B sorted,
     * posted header, A]. Items of other types are dropped.
     */
    public final List<Transaction> buildRows(List<Object> items) {
        ArrayList<Transaction> transactionItems = new ArrayList<>();
        if(hasPending(items)) {
            transactionItems.add(buildHeader(true));
            ArrayList<Transaction> pending = new ArrayList<>();
            for(Object it : items) {
                if(it instanceof PaymentConfirmation) {
                    PaymentConfirmation pc = (PaymentConfirmation) it;
                    if(pc.isPending()) {
                        pending.add(new Transaction(pc));
                    }
                }
                if(it instanceof AuthorizationDetails) {
                    pending.add(new Transaction((AuthorizationDetails) it));
                }
            }
            sortRows(pending);
            transactionItems.addAll(pending);
            // size() - 1 is a real row here, because hasPending guaranteed at least one pending
            // item was added.
            transactionItems.get(transactionItems.size() - 1)
                    .setDisputed(true);
        }
        if(hasPosted(items)) {
            transactionItems.add(buildHeader(false));
            ArrayList<Transaction> posted = new ArrayList<>();
            for(Object it : items) {
                if(it instanceof PaymentConfirmation) {
                    PaymentConfirmation pc = (PaymentConfirmation) it;
                    if(!pc.isPending()) {
                        posted.add(new Transaction(pc));
                    }
                }
                if(it instanceof TransactionItem) {
                    posted.add(new Transaction((TransactionItem) it));
                }
            }
            sortRows(posted);
            transactionItems.addAll(posted);
            transactionItems.get(transactionItems.size() - 1)
                    .setDisputed(true);
        }
        return transactionItems;
    }

    public final void showNoActivity(String message) {
        String reason;
        // A message containing a line break is tracked as "no recent activity"; any other message
        // is tracked as "no activity".
        if (message.contains("\n")) {
            reason = "no recent activity";
        } else {
            reason = "no activity";
        }
        sdk.getMetricsTracker().screenView("activity")
                .setMessage(reason)
                .send();
    }

    public final List<Transaction> buildRowsFrom(List<PaymentConfirmation> payments) {
        // With no cached payment activity, the list simply comes out empty.
        if(payments == null) {
            return new ArrayList<>();
        }
        List<Object> sortedItems = new ArrayList<>(payments);
        return buildRows(sortedItems);
    }

    // Newest first; entries without a date count as now.
    public static int compareByDate(Transaction transaction, Transaction transaction2) {
        Date d1 = transaction.parseDate();
        if (d1 == null) {
            d1 = new Date();
        }
        Date d2 = transaction2.parseDate();
        if (d2 == null) {
            d2 = new Date();
        }
        // The arguments are reversed to sort in descending order. If transaction is older than
        // transaction2, this returns a positive value, so transaction sorts after it.
        return d2.compareTo(d1);
    }

    /**
     * A header is a blank Transaction whose description is the configured pending or posted header
     * text.
     */
    public final Transaction buildHeader(boolean pending) {
        Transaction header = new Transaction();
        header.setSelected(true);
        if(pending) {
            header.setDescription(strings.getContent("activity", "pendingHeader").getValue());
        } else {
            header.setDescription(strings.getContent("activity", "postedHeader").getValue());
        }
        return header;
    }

    /**
     * Order is payments, then authorizations, then transactions; buildRows sorts them later. An
     * active filter keeps only the bill-cycle transactions.
     */
    public final List<Object> mergeItems(List<PaymentConfirmation> payments, List<AuthorizationDetails> pendingAuths, List<TransactionItem> items) {
        ArrayList<Object> merged = new ArrayList<>();
        if(!filterActive.get()) {
            merged.addAll(payments);
            merged.addAll(pendingAuths);
        }
        merged.addAll(items);
        return merged;
    }

    @Override
    public void onEvent(Object result, Object[] params) {
        // Handles results in this order: RetryChoice, then bottom-sheet item, then filter choice.
        // Any other type is ignored.
        if(result == null) return;
        if(result instanceof RetryChoice) {
            selectRetryChoice((RetryChoice) result);
            return;
        }
        if(result instanceof BottomMenuView.MenuItem2) {
            onMenuItemSelected((BottomMenuView.MenuItem2) result);
            return;
        }
        if(!(result instanceof FilterOption)) return;
        TransactionsTabView tabs = viewRef.get();
        if(tabs != null) {
            selectedFilter = (FilterOption) result;
            // A value of "-1" counts as no filter, so the button returns to its filter text.
            filterActive.getAndSet(!selectedFilter.getValue().equals("-1"));
            ActivityListView transactions = tabs.getTransactionsView();
            if(filterActive.get()) {
                transactions.setClearButtonText();
            } else {
                transactions.setFilterButtonText();
            }
            transactions.setFilterLabelText(selectedFilter.getLabel());
            reloadFilteredActivity();
        }
    }

    /**
     * Stores the statement, restarts the SDK timer, and opens the options sheet for it.
     */
    public void selectStatement(StatementInfo.StatementDetail detail) {
        selectedStatement = detail;
        sdk.getCachedView().startTimer();
        showStatementOptions();
    }

    public void selectRetryChoice(RetryChoice type) {
        // DONT_TRY leaves everything as it is.
        if(RetryChoice.TRY_ANYWAY == type) {
            showStatementOptions();
        }
    }

    @Override
    public void configureToolbar(ActionBarController toolbar) {
        Toolbar sdkToolbar = toolbar.getToolbar();
        LocalizedText screen = strings.getContent("activity", "screenTitle");
        screen.applyToToolbar(sdkToolbar);
        // Keeps the toolbar so onStatementsLoaded can change its title later.
        toolbarProvider = toolbar;
    }

    public void onRowClicked(Transaction t) {
        String type = t.getCategory();
        // Categories "Pending", "255" and "271" open the pending-payment screen; every other
        // category opens the details screen.
        switch (type) {
            case "Pending":
            case "255":
            case "271":
                trackPaymentTransaction(t);
                PendingPaymentPresenter pendingPaymentPresenter = new PendingPaymentPresenter(sdk, t);
                sdk.getCachedView().navigate(PluginSection.ACCOUNT, pendingPaymentPresenter);

                break;
            default: {
                trackProcessedTransaction(t);
                ActivityDetailsPresenter detailsPresenter = new ActivityDetailsPresenter(sdk, t);
                sdk.getCachedView()
                        .navigate(PluginSection.ACCOUNT, detailsPresenter);
            }
        }
    }

    public final void onMenuItemSelected(BottomMenuView.MenuItem2 type) {
        selectedType = type.getLabel();
        trackStatementOptions();
        // The statement item fetches that statement and retitles the toolbar; the other items open
        // a PDF through a chooser.
        if(type.getLabel().equals(statementLabel)) {
            onStatementsLoaded(selectedStatement.getStatement());
            sdk.getMetricsTracker().screenView("statement").setValue(selectedStatement.getValue()).send();
        } else {
            openStatementPdf();
        }
    }

    /**
     * Only tracks. A failed load is tracked as an error alert with the shown message. An empty
     * list is tracked with the message unless delivery is paper.
     */
    public void refreshStatementsList() {
        TransactionsTabView tabs = viewRef.get();
        if (tabs == null) {
            return;
        }
        String errorMessage = null;
        TrackingEvent param = sdk.getMetricsTracker().screenView("statements");
        if(sdk.getPdfStatementsLoader().getLoadState() == LoadState.LOAD_FAILED) {
            param = sdk.getMetricsTracker().screenView("statements error alert");
            errorMessage = tabs.getStatementsView().getStatementMessageText();
        } else if(statements.isEmpty() && StatementDeliveryType.PAPER != deliveryType) {
            errorMessage = tabs.getStatementsView()
                    .getStatementMessageText();
        }
        if(errorMessage != null) {
            param.setMessage(errorMessage);
        }
        param.send();
    }

    @Override
    public void onComplete() {
        sdk.getTransactionHistory().selectFirstBillCycle();
    }

    /**
     * The toolbar is retitled only after configureToolbar has run; the fetch itself always starts.
     */
    public void onStatementsLoaded(String newPage) {
        if(toolbarProvider != null) {
            LocalizedText content = strings.getContent("activity", "pdfStatement", "statementsTitle");
            String title = content.getValue();
            toolbarProvider.setTitle(title);
        }
        sdk.getCachedView().resetTimer();

        sdk.getPdfStatementsLoader().fetchPdfStatements(newPage);
    }

    public void onTabSelected(int position) {
        String page = (position == 0) ? "activity" : "statements";
        // A tap is logged only when the tab actually changes. tabIndex is updated last, so this
        // comparison sees the previous tab.
        if(tabIndex != position) {
            android.support.v4.media.a_2.logEvent(sdk, "activity",
                    page, "tap");
        }
        if(position != 1) {
            showActivityOrError();
        } else {
            refreshStatementsList();
        }
        tabIndex = position;
    }

    public enum RetryChoice {
        TRY_ANYWAY,
        DONT_TRY;
    }
}
