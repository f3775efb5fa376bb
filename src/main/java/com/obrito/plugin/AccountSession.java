/*
 * Holds the shared data for the signed-in session: a login state, the account id, card summaries
 * read from a JSON array, parsed multi-account entries and an optional snapshot JSON object.
 * Updates arrive as JSON, and updateMultiAccounts and updateAccountInfo announce them with an
 * ACCOUNT_INFO event on the SDK singleton. setState, getState and isLoggedIn lock on the lock
 * field. The other synchronized methods, reset included, use the instance monitor, so the two
 * groups do not exclude each other.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.model.Gen5Account;

import java.util.ArrayList;
import java.util.List;

public class AccountSession {
    public static String dualCardType = "dualcard";
    public final Object lock = new Object();
    public final List<CardSummary> cardSummaries = new ArrayList<>();

    public final List<Gen5Account> multiAccounts = new ArrayList<>();
    public String accountId = "";
    public SessionState state = SessionState.LOGGED_OUT;
    public JsonObject snapshotJson;

    public enum SessionState {
        LOGGED_OUT,
        CHALLENGE,
        LOGGED_IN,
        SNAPSHOT,
        SNAPSHOT_PROMPT,
    }

    public void setState(SessionState state) {
        synchronized (lock) {
            this.state = state;
        }
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    public SessionState getState() {
        synchronized (lock) {
            return state;
        }
    }

    public synchronized JsonObject getSnapshotJson() {
        return snapshotJson;
    }

    public boolean isLoggedIn() {
        synchronized (lock) {
            return SessionState.LOGGED_IN == state;
        }
    }

    /**
     * Returns the session to LOGGED_OUT with an empty account id and empty lists, but leaves
     * snapshotJson in place; clearSnapshot drops that separately.
     */
    public synchronized void reset() {
        cardSummaries.clear();
        multiAccounts.clear();
        accountId = "";
        state = SessionState.LOGGED_OUT;
    }

    public synchronized void clearSnapshot() {
        snapshotJson = null;
    }

    public synchronized void setSnapshotJson(JsonObject snapshotJson) {
        this.snapshotJson = snapshotJson;
    }

    /**
     * The list is cleared before parsing. If parseMultiAccounts throws, the list stays empty, the
     * Throwable is swallowed and no ACCOUNT_INFO event goes out. The event is dispatched only
     * after the monitor is released.
     */
    public void updateMultiAccounts(JsonObject jsonObject) {
        try {
            synchronized (this) {
                multiAccounts.clear();
                multiAccounts.addAll(Gen5Account.parseMultiAccounts(jsonObject));
            }
            SypiSdk.getInstance().dispatchEvent(PluginEventListener.PluginEvent.ACCOUNT_INFO);


        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the live list itself, the same one updateCardSummaries clears and refills under this
     * monitor, so iterating it without that monitor can overlap a refill.
     */
    public synchronized List<CardSummary> getCardSummaries() {
        return cardSummaries;
    }

    public static class CardSummary {
        public String currentBalance;
        public String cardName;
        public String cardArtLabel;
        public String last4;
        public Integer index;

        public synchronized String getCurrentBalanceValue() {
            return currentBalance;
        }

        public synchronized void setCurrentBalance(String currentBalance) {
            this.currentBalance = currentBalance;
        }

        public synchronized void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public synchronized void setCardArtLabel(String cardArtLabel) {
            this.cardArtLabel = cardArtLabel;
        }

        public synchronized String getLast4Value() {
            return last4;
        }

        public synchronized void setLast4(String last4) {
            this.last4 = last4;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public synchronized String getCardNameValue() {
            return cardName;
        }

        public synchronized String getCardArtLabelValue() {
            return cardArtLabel;
        }

        public Integer getIndexValue() {
            return index;
        }

        public synchronized void setClientId(String clientId) {

        }

        public synchronized void setAccountType(String accountType) {

        }

        public synchronized void setAccountId(String accountId) {

        }

        public synchronized void setAccountAmounts(JsonObject accountAmounts) {

        }

        public synchronized void setSelectedAccount(String selectedAccount) {

        }

        public void setExternalStatus(String externalStatus) {

        }
    }

    /**
     * A null or empty array returns early and keeps the previous summaries. Otherwise the list is
     * rebuilt in array order and any element that is not a JSON object is skipped; for example,
     * [{...}, 5, {...}] yields two summaries.
     */
    public synchronized void updateCardSummaries(JsonArray cardsJsonArray) {
        if (cardsJsonArray == null || cardsJsonArray.size() == 0) {
            return;
        }
        cardSummaries.clear();
        for (JsonElement element : cardsJsonArray) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject jsonObject = element.getAsJsonObject();

            AccountSession.CardSummary summary = new AccountSession.CardSummary();
            summary.setClientId(JsonUtils.getStringOrEmpty(jsonObject, "client_id"));
            summary.setAccountType(JsonUtils.getStringOrEmpty(jsonObject, "selected_accountType"));
            summary.setAccountId(JsonUtils.getStringOrEmpty(jsonObject, "accountID"));
            summary.setCurrentBalance(JsonUtils.getStringOrEmpty(jsonObject, "current_balance"));
            summary.setSelectedAccount(JsonUtils.getStringOrEmpty(jsonObject, "selected_account"));
            summary.setCardName(JsonUtils.getStringOrEmpty(jsonObject, "card_name"));
            summary.setCardArtLabel(JsonUtils.getStringOrEmpty(jsonObject, "card_art_label"));
            summary.setAccountAmounts(jsonObject.getAsJsonObject("account_amounts"));
            summary.setLast4(JsonUtils.getStringOrEmpty(jsonObject, "last_4"));
            summary.setIndex(JsonUtils.getIntegerOrNull(jsonObject, "index"));
            summary.setExternalStatus(JsonUtils.getStringOrEmpty(jsonObject, "external_status"));

            cardSummaries.add(summary);
        }
    }

    /**
     * Returns without sending an event when accountInfo is null. Otherwise ACCOUNT_INFO is
     * dispatched while this instance's monitor is still held.
     */
    public synchronized void updateAccountInfo(SypiSdk mgr, JsonObject accountInfo) {
        if (accountInfo == null) {
            return;
        }

        String type = JsonUtils.getStringOrDefault(accountInfo, "card_type", mgr.getConfigManager().getOfficialCompanyName());
        if (TextUtils.isEmpty(type)) {
        }

        String accountID = JsonUtils.getStringOrEmpty(accountInfo, "accountID");
        // An absent or empty accountID keeps the id from an earlier update instead of blanking it.
        if (!TextUtils.isEmpty(accountID)) {
            accountId = accountID;
        }
        TextUtils.isEmpty(JsonUtils.getStringOrEmpty(accountInfo, "image_data"));
        Gen5Account.parseAccount(accountInfo);

        SypiSdk.getInstance().dispatchEvent(PluginEventListener.PluginEvent.ACCOUNT_INFO);
    }

    /**
     * Case-insensitive match against dualCardType, so "DualCard" gives true and a null type gives
     * false.
     */
    public static boolean isDualCardType(String type) {
        return dualCardType.equalsIgnoreCase(type);
    }
}
