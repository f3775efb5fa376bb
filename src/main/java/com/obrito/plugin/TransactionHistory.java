/*
 * Holds account transaction history per bill cycle and fetches it over the API. fetchTransactions,
 * reached through loadInitialPage, clears all held data and loads the default cycle under key
 * "-1", together with the bill cycle list and pending authorizations. startLoadingBillCycle loads
 * one page of a chosen cycle on a ShopperSdk task and adds it to that cycle's TransactionPage
 * unless the page is already held. Both report their outcome as SypiSdk events. Shared data is
 * guarded by this object's monitor while the requests run outside it; initAccount must run first,
 * since both fetches read accountProvider.
 */
package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds state for the transaction history view.
 */
public class TransactionHistory {

  /**
   * One bill cycle's loaded pages, keyed by page number as a string; the TreeMap orders shorter
   * keys first, so plain decimal page numbers sort numerically.
   */
  public static class TransactionPage {

    public final String key;
    /**
     * Example: keys "2" and "10" sort as "2", "10" because the shorter key comes first, where
     * plain string order would put "10" first.
     */
    public final TreeMap<String, List<TransactionItem>> transactionsByPage = new TreeMap<>(
        (a, b) -> a.length() != b.length() ? Integer.compare(a.length(), b.length())
            : a.compareTo(b));
    /**
     * Page number, paging token and more-available flag of the most recent update; earlier pages
     * stay in transactionsByPage.
     */
    public String currentPage;
    public String token;
    public boolean hasMore;

    public TransactionPage() {
      // Key "-1" marks the default cycle loaded by fetchTransactions, the one shown when no cycle
      // is selected.
      this("-1");
    }

    /**
     * Storing the same page number again replaces that page's list rather than appending to it.
     */
    public void update(String currentPage, List<TransactionItem> transactions, boolean hasMore,
                String pagingToken) {
      transactionsByPage.put(currentPage, transactions);
      this.currentPage = currentPage;
      this.hasMore = hasMore;
      this.token = pagingToken;
    }

    public TransactionPage(String key) {
      this.key = key;
    }

    public boolean hasPage(int billingPageNumber) {
      return transactionsByPage.containsKey(Integer.toString(billingPageNumber));
    }
  }

  /**
   * Receives the ACCOUNT_ACTIVITY and ACCOUNT_ACTIVITY_FETCH_ERROR events and supplies the account
   * loader in initAccount.
   */
  public final SypiSdk listener;

  public final List<AuthorizationDetails> pendingAuths = new ArrayList<>();
  public final List<FilterOption> billCycles = new ArrayList<>();
  /**
   * Maps a bill cycle key, or "-1" for the default cycle, to that cycle's loaded pages.
   */
  public final Map<String, TransactionPage> pages = new HashMap<>();
  public FilterOption selectedBillCycle;
  public String errorMessage;
  /**
   * Guards bill-cycle loads started by startLoadingBillCycle; it is separate from state, which
   * covers fetchTransactions.
   */
  public boolean loadingInProgress = false;
  public LoadState state = LoadState.NOT_STARTED;
  public AccountLoader accountProvider;

  public TransactionHistory(SypiSdk listener) {
    this.listener = listener;
  }

  /**
   * Runs on the task from startLoadingBillCycle and turns the boolean from loadBillCycle into an
   * event; true covers both an already held page and a freshly loaded one.
   */
  private void loadAndNotify(final FilterOption billCycle, final int page) {
    if (loadBillCycle(billCycle, page)) {
      listener.dispatchEvent(PluginEventListener.PluginEvent.ACCOUNT_ACTIVITY);
    } else {
      listener.dispatchEvent(PluginEventListener.PluginEvent.ACCOUNT_ACTIVITY_FETCH_ERROR);
    }
  }

  public void loadInitialPage() {
    // Uses the default cycle key "-1" with page 0.
    fetchTransactions("-1", 0);
  }

  public void startLoadingBillCycle(final FilterOption billCycle, final int page) {
    // The check and the set happen under one lock, so of two quick calls only the first queues a
    // load, and the second returns without sending any event. loadBillCycle clears the flag on its
    // cached-page, error and success paths.
    synchronized (this) {
      if (loadingInProgress) {
        return;
      }
      loadingInProgress = true;
    }
    ShopperSdk.execute(() -> loadAndNotify(billCycle, page));
  }

  public TransactionPage getCurrentPage() {
    // With no selection this falls back to the default cycle "-1"; a cycle that has not been
    // loaded yet gives null.
    String cycleKey = "-1";
    if (selectedBillCycle != null) {
      cycleKey = selectedBillCycle.getValue();
    }
    return pages.get(cycleKey);
  }

  public synchronized List<FilterOption> getBillCycles() {
    // Returns a copy, so callers can iterate over it while a load adds cycles.
    return new ArrayList<>(billCycles);
  }

  public synchronized FilterOption getFirstBillCycle() {
    if (billCycles.size() <= 0) {
      return null;
    }
    return billCycles.get(0);
  }

  public synchronized String getCurrentToken() {
    TransactionPage page = getCurrentPage();
    if (page != null) {
      return page.token;
    }
    return null;
  }

  public synchronized List<AuthorizationDetails> getPendingAuths() {
    return new ArrayList<>(pendingAuths);
  }

  public synchronized List<TransactionItem> getInitialTransactions() {
    return this.getTransactionsForKey("-1");
  }

  public synchronized LoadState getState() {
    return this.state;
  }

  public synchronized String getErrorMessage() {
    return this.errorMessage;
  }

  public synchronized List<TransactionItem> getCurrentTransactions() {
    if (selectedBillCycle == null) {
      return getInitialTransactions();
    }
    return this.getTransactionsForKey(selectedBillCycle.getValue());
  }

  public synchronized void reset() {
    this.loadingInProgress = false;
    this.state = LoadState.NOT_STARTED;
    this.clearData();
  }

  /**
   * With no cycles loaded this selects null, which makes getCurrentPage fall back to "-1".
   */
  public synchronized void selectFirstBillCycle() {
    this.selectedBillCycle = this.getFirstBillCycle();
    listener.dispatchEvent(PluginEventListener.PluginEvent.ACCOUNT_ACTIVITY);
  }

  /**
   * Leaves selectedBillCycle, state and loadingInProgress as they are; reset is the call that also
   * resets the two flags.
   */
  public final synchronized void clearData() {
    this.pendingAuths.clear();
    this.billCycles.clear();
    this.errorMessage = null;
    this.pages.clear();
  }

  public void initAccount() {
    this.accountProvider = listener.getTextWatcherHolder();
  }

  public final void fetchTransactions(String billCycleKey, int page) {
    Account accountDetails = this.accountProvider.getAccount();

    // Without an account nothing is requested, state is left unchanged and no event is sent.
    if (accountDetails == null) {
      return;
    }

    synchronized (this) {
      // A fetch already in LOADING makes a later call return at once. The data is cleared here,
      // before the request, so readers see empty lists until parsePage fills them.
      if (this.state == LoadState.LOADING) {
        return;
      }

      this.state = LoadState.LOADING;
      this.clearData();
    }

    ApiResponse response = ApiResponse.parse(
            AccountActivityRequestFactory.createAccountActivityRequest(
                    accountDetails.getAccountId(), billCycleKey, page));
    JsonObject payload = response.getJson();
    // The response message serves as the paging token on success and as the error text on failure.
    String paging = response.getMessage();

    if (isErrorResponse(response)) {
      synchronized (this) {
        this.errorMessage = paging;
        this.state = LoadState.LOAD_FAILED;
      }
      listener.dispatchEvent(PluginEventListener.PluginEvent.ACCOUNT_ACTIVITY_FETCH_ERROR);
    } else {
      parsePage(payload, paging);
      listener.dispatchEvent(PluginEventListener.PluginEvent.ACCOUNT_ACTIVITY);
    }
  }

  /**
   * True only when state is neither NOT_STARTED nor LOADING, the current cycle's page reports more
   * transactions, and no cycle load is running.
   */
  public synchronized boolean hasMorePages() {
    TransactionPage currentPage = this.getCurrentPage();
    boolean hasMore = currentPage != null && currentPage.hasMore;
    return this.state != LoadState.NOT_STARTED
            && this.state != LoadState.LOADING
            && hasMore
            && !this.loadingInProgress;
  }

  public synchronized int getCurrentPageNumber() {
    TransactionPage page = this.getCurrentPage();
    if (page != null) {
      // Parses the stored page string, which defaults to "1" when the payload lacks
      // "current_page"; with no page loaded the method also reports 1.
      return Integer.parseInt(page.currentPage);
    }
    return 1;
  }

  /**
   * Absent arrays read as empty and non-object elements are skipped, so a partial payload still
   * yields a page. The page always lands under "-1", because the no-argument TransactionPage
   * constructor is used.
   */
  public void parsePage(JsonObject payload, String pagingToken) {
    boolean hasMore = JsonUtils.getBoolean(payload, "more_transactions_available", Boolean.FALSE);
    JsonArray emptyArray = new JsonArray();
    List<AuthorizationDetails> transactionPendingAuths = new ArrayList<>();
    List<FilterOption> billCycles = new ArrayList<>();
    List<TransactionItem> transactions = new ArrayList<>();

    for (JsonElement auth : JsonUtils.getArrayOrDefault(payload,
            "pending_auth_details", emptyArray)) {
      if (auth != null && auth.isJsonObject()) {
        transactionPendingAuths.add(new AuthorizationDetails(auth.getAsJsonObject()));
      }
    }

    for (JsonElement cycle : JsonUtils.getArrayOrDefault(payload,
            "bill_cycles", emptyArray)) {
      if (cycle != null && cycle.isJsonObject()) {
        billCycles.add(new FilterOption(cycle.getAsJsonObject()));
      }
    }

    for (JsonElement transaction : JsonUtils.getArrayOrDefault(payload,
            "posted_transactions", emptyArray)) {
      if (transaction != null && transaction.isJsonObject()) {
        transactions.add(new TransactionItem(transaction.getAsJsonObject()));
      }
    }

    String currentPage = JsonUtils.getStringOrDefault(payload, "current_page", "1");
    TransactionPage page = new TransactionPage();
    page.update(currentPage, transactions, hasMore, pagingToken);

    // When reached from fetchTransactions the lists were cleared first, so the new cycles and
    // pending authorizations replace the earlier ones; all of it is published in one locked block.
    synchronized (this) {
      this.state = LoadState.LOAD_SUCCEED;
      this.pendingAuths.addAll(transactionPendingAuths);
      this.billCycles.addAll(billCycles);
      pages.put(page.key, page);
    }
  }

  public boolean loadBillCycle(FilterOption billCycle, int billingPageNumber) {
    Account accountDetails = this.accountProvider.getAccount();

    if (accountDetails == null) {
      return false;
    }

    String key = billCycle.getValue();
    // Read before the lock and reused further down; null means the cycle has no pages yet.
    TransactionPage pageToUpdate = pages.get(key);

    synchronized (this) {
      // The selection changes and the error is cleared even when the page is already held, so the
      // current transactions switch cycles without a request.
      this.selectedBillCycle = billCycle;
      this.errorMessage = null;
      // Example: if page 2 of cycle "X" was loaded earlier, hasPage(2) is true and the method
      // returns true without a request.
      if (pageToUpdate != null && pageToUpdate.hasPage(billingPageNumber)) {
        this.loadingInProgress = false;
        return true;
      }
    }

    // The request runs outside the lock, so readers are not blocked while it is in flight.
    ApiResponse response = ApiResponse.parse(
            AccountActivityRequestFactory.createAccountActivityRequest(
                    accountDetails.getAccountId(), key, billingPageNumber));
    JsonObject payload = response.getJson();
    String paging = response.getMessage();

    // On failure the cycle's earlier pages stay in place; only errorMessage changes and the
    // loading flag is cleared.
    if (isErrorResponse(response)) {
      synchronized (this) {
        this.errorMessage = paging;
        this.loadingInProgress = false;
        return false;
      }
    } else {
      // Only posted transactions are read here; the bill cycles and pending authorizations from
      // the default fetch are kept.
      String currentPage = JsonUtils.getStringOrDefault(payload, "current_page", "1");
      boolean hasMore = JsonUtils.getBoolean(payload, "more_transactions_available", Boolean.FALSE);
      List<TransactionItem> transactions = new ArrayList<>();

      for (JsonElement transaction : JsonUtils.getArrayOrDefault(payload,
              "posted_transactions", new JsonArray())) {
        if (transaction != null && transaction.isJsonObject()) {
          transactions.add(new TransactionItem(transaction.getAsJsonObject()));
        }
      }

      // New cycles are created and updated under the lock, so readers never see a partly filled
      // page.
      synchronized (this) {
        if (pageToUpdate == null) {
          pageToUpdate = new TransactionPage(key);
          pages.put(pageToUpdate.key, pageToUpdate);
        }
        pageToUpdate.update(currentPage, transactions, hasMore, paging);
      }
    }

    synchronized (this) {
      this.loadingInProgress = false;
      return true;
    }
  }

  /**
   * Joins every loaded page of the cycle in TreeMap page order; an unknown key gives an empty
   * list.
   */
  public List<TransactionItem> getTransactionsForKey(String key) {
    List<TransactionItem> result = new ArrayList<>();
    TransactionPage page = pages.get(key);

    if (page != null) {
      for (List<TransactionItem> pageTransactions : page.transactionsByPage.values()) {
        if (pageTransactions != null) {
          result.addAll(pageTransactions);
        }
      }
    }

    return result;
  }

  public boolean isErrorResponse(ApiResponse response) {
    // A response counts as an error unless its code equals "200" ignoring case and it carries a
    // JSON body.
    return !("200".equalsIgnoreCase(response.getCode())) || (response.getJson() == null);
  }

}
