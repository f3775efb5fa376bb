/*
 * Loads the account record through a blocking service request and shares the result with readers
 * on other threads. load() resets state to LOADING under the object lock and runs the request
 * without holding the lock. It then records either the account or the error message under the lock
 * again. Last, it dispatches an ACCOUNT_INFO event so listeners can read the outcome through the
 * synchronized getters.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.obrito.plugin.model.Account;

public class AccountLoader {
    public Account account;
    public String errorMessage = "";
    public LoadState status = LoadState.NOT_STARTED;
    public final SypiSdk app;

    public AccountLoader(SypiSdk manager) {
        app = manager;
    }

    public void load() {
        synchronized (this) {
            status = LoadState.LOADING;
            account = null;
            errorMessage = "";
        }

        // The request runs outside the lock, so getters and isLoading are not blocked while it
        // waits; they see LOADING meanwhile.
        ServiceRequest request = FetchRequests.accountFetchRequest();
        ApiResponse response = ApiResponse.parse(request);
        JsonObject data = response.getJson();
        String code = response.getCode();

        synchronized (this) {
            // Success needs both the "200" code and a parsed JSON body; any other combination goes
            // to LOAD_FAILED with the response message.
            if ("200".equalsIgnoreCase(code) && data != null) {
                account = new Account(data);
                account.getAccountType();
                // Freeze state is pushed to the freeze controller before status changes to
                // LOAD_SUCCEED.
                app.getFreezeController().updateFrozenStatus(account.isFrozen());
                status = LoadState.LOAD_SUCCEED;
            } else {
                errorMessage = response.getMessage();
                status = LoadState.LOAD_FAILED;
            }
        }

        // Dispatched after the lock is released, on both success and failure.
        app.dispatchEvent(PluginEventListener.PluginEvent.ACCOUNT_INFO);
    }

    public synchronized Account getAccount() {
        return account == null ? null : new Account(account);
    }

    public synchronized String getError() {
        return errorMessage;
    }

    public synchronized LoadState getStatus() {
        return status;
    }

    /**
     * True while this loader or any of the five other loaders it queries is LOADING; the lock on
     * this loader is held while those are queried.
     */
    public synchronized boolean isLoading() {
        return status == LoadState.LOADING
                || app.getPdfStatementsLoader().getLoadState() == LoadState.LOADING
                || app.getTransactionHistory().getState() == LoadState.LOADING
                || app.getShopPointsManager().getStatus() == LoadState.LOADING
                || app.getRewardsManager().getLoadState() == LoadState.LOADING
                || app.getEStatementPresenter().getStatus() == LoadState.LOADING;
    }

    public synchronized void reset() {
        status = LoadState.NOT_STARTED;
        account = null;
        errorMessage = "";
    }
}
