package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.network.NetworkHelper;

public class PdfStatementsLoader {

    public String clientId;
    public String accountNumber;
    public String statementsError;
    public String fetchError;
    public StatementInfo statements;
    public ArrayList<StatementInfo.StatementDetail> billCycles = new ArrayList<>();
    public LoadState loadState = LoadState.NOT_STARTED;
    public final SypiSdk sessionContext;

    public PdfStatementsLoader(SypiSdk sessionContext) {
        this.sessionContext = sessionContext;
    }


    // requests

    public void fetchPdfStatements(final String accountNumber) {
        // The lambda argument is passed on as the request input; the loader's accountNumber field
        // is not updated by this call.
        ShopperSdk.execute(() -> handleFetchResponse(accountNumber));
    }

    private void handleFetchResponse(String responseText) {
        ApiResponse response = ApiResponse.parse(RequestFactory.createStatementRequest(responseText));
        // getCode() must not be null. Only the exact code "200" counts as success.
        if (response.getCode().equalsIgnoreCase("200")) {
            JsonObject json = response.getJson();
            synchronized (this) {
                // accountNumber and clientId come from the last successful requestBillCycles
                // response and are null before one arrives.
                this.statements = new StatementInfo(json, accountNumber, clientId);
            }
            sessionContext.dispatchEvent(PluginEventListener.PluginEvent.PDF_STATEMENTS_FETCH_FINISHED);
        } else {
            synchronized (this) {
                this.fetchError = response.getMessage();
            }
            sessionContext.dispatchEvent(PluginEventListener.PluginEvent.PDF_ERROR);
        }
    }

    public void requestBillCycles(final String accountNumber) {
        synchronized (this) {
            // LOADING is set on the calling thread before the task is queued, so
            // isLoadingOrPending reports true straight away.
            this.loadState = LoadState.LOADING;
        }
        ShopperSdk.execute(() -> handleStatementsResponse(accountNumber));
    }

    private void handleStatementsResponse(String publicKeyJson) {
        ApiResponse response = ApiResponse.parse(RequestFactory.createStatementListRequest(publicKeyJson));
        if (response.getCode().equalsIgnoreCase("200")) {
            JsonObject json = response.getJson();
            JsonArray bill_cycles = JsonUtils.getArrayOrDefault(json, "bill_cycles", new JsonArray());
            synchronized (this) {
                this.accountNumber = publicKeyJson;
                this.clientId = JsonUtils.getStringOrEmpty(json, "client_id");
                billCycles.clear();
                for (JsonElement billCycle : bill_cycles) {
                    billCycles.add(new StatementInfo.StatementDetail(billCycle.getAsJsonObject()));
                }
                this.loadState = LoadState.LOAD_SUCCEED;
            }
            sessionContext.dispatchEvent(PluginEventListener.PluginEvent.PDF_STATEMENTS_SERVICE);
        } else {
            synchronized (this) {
                this.loadState = LoadState.LOAD_FAILED;
                this.statementsError = response.getMessage();
            }
            sessionContext.dispatchEvent(PluginEventListener.PluginEvent.PDF_STATEMENTS_SERVICE);
        }
    }

    // data getters

    public synchronized String getClientId() {
        return clientId;
    }

    public synchronized List<StatementInfo.StatementDetail> getBillCycles() {
        // Returns a copy taken under this lock, so callers can iterate it while the
        // background thread refills the list.
        return new ArrayList<>(billCycles);
    }

    public synchronized LoadState getLoadState() {
        return loadState;
    }

    public synchronized String getStatementsError() {
        return statementsError;
    }

    public synchronized StatementInfo getStatements() {
        return statements;
    }

    public synchronized String getFetchError() {
        return fetchError;
    }

    public boolean isPaperlessEnabled() {
        return NetworkHelper.readBooleanSetting(sessionContext, "goPaperlessEnabled", false);
    }

    public boolean isPdfStatementsEnabled() {
        return NetworkHelper.readBooleanSetting(sessionContext, "pdfStatements", false);
    }

    public synchronized boolean isLoadingOrPending() {
        boolean enabled = isPdfStatementsEnabled();
        // When the feature is off it never reports loading, whatever loadState holds.
        if (!enabled) return false;
        return loadState == LoadState.LOADING || loadState == LoadState.NOT_STARTED;
    }

    public synchronized void reset() {
        billCycles.clear();
        loadState = LoadState.NOT_STARTED;
        statementsError = null;
        fetchError = null;
        statements = null;
    }


}
