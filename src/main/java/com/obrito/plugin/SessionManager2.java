/*
 * Keeps the signed-in user's session in memory and persists parts of it to SharedPreferences
 * through PluginPrefs. Server replies come in through onAuthResponse and updateFromResponse, which
 * save auth data, profile id, account type, last4 and client id, with stateLock guarding the
 * fields read across threads. Login and logout move the AccountSession through its states.
 * fetchSnapshot checks its preconditions, may answer from the cached snapshot, and otherwise
 * refreshes on the executor and delivers the cached result on the main thread; fetchAccounts loads
 * accounts in the background and posts its callback.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.network.NetworkHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.model.Account;

import java.io.IOException;
import java.util.List;

/**
 * Holds the user session state and the stored login data
 */
public final class SessionManager2 {

    public final SypiSdk plugin;
    public final Object stateLock = new Object(); // guards fsAuth, profileId, sessionKey and userInfo
    public final Object cardLock = new Object();  // held while handling card data from responses
    public final AccountSession loginState = new AccountSession();
    public String fsAuth = null;
    public String profileId = null;
    public String accountType;
    public boolean clientIdMatched;
    /**
     * Starts as "" but clearSession sets it to null, so getSessionKey can return either.
     */
    public String sessionKey = "";
    /**
     * An empty value means no client id has been seen yet; neither clearSession nor onLogout
     * resets it, so later ids are still compared with the first one.
     */
    public String clientId = "";
    public String last4;
    public JsonObject userInfo = null;
    public NotificationPreferences listener = null;
    /**
     * Set around the blocking fetch in refreshUserInfo so that a second call returns early; it is
     * a plain field, not guarded by stateLock.
     */
    public boolean refreshing;

    public SessionManager2(SypiSdk plugin) {
        this.plugin = plugin;
    }

    public void onAuthResponse(JsonObject response) {
        // Only a reply whose success flag is true is used; fs_auth is stored as its JSON text so
        // that getFsAuthJson can parse it back into an object.
        if (JsonUtils.getBoolean(response, "success", Boolean.FALSE)) {
            JsonElement element = JsonUtils.getObject(response, "fs_auth");
            if (element == null) // no fortress key, error
                return;
            saveFsAuth(element.toString());
        }
    }

    public void updateFromResponse(JsonObject jsonResponse) {

        // null-check the response before starting
        if (jsonResponse == null)
            return;

        // Each field is overwritten only when its key is present, so partial replies keep earlier
        // values.
        if (jsonResponse.has("accountType")) {
            accountType = JsonUtils.getStringOrDefault(jsonResponse, "accountType", accountType);
        }
        if (jsonResponse.has("user_info")) {
            JsonObject user_info = JsonUtils.getObject(jsonResponse, "user_info");
            if (user_info.has("last4"))
                last4 = JsonUtils.getStringOrEmpty(user_info, "last4");
            updateClientId(user_info);
        }
        if (jsonResponse.has("card_art_label")) {
            synchronized (cardLock) {
                String newCardArtLabel = JsonUtils.getStringOrEmpty(jsonResponse, "card_art_label");
            }
        }

        // With more than one entry in available_cards, the gps_syf_profileid value goes through
        // saveSessionToken, and the lines below save the same value again through saveProfileId.
        if (jsonResponse.has("available_cards") && jsonResponse.getAsJsonArray("available_cards").size() > 1) {
            synchronized (cardLock) {
                String sessionToken = JsonUtils.getStringOrNull(jsonResponse, "gps_syf_profileid");
                saveSessionToken(sessionToken);
            }
        }

        // The local shadows the field; saveProfileId ignores null or empty ids, so a reply without
        // this key keeps the current profile id.
        String profileId = JsonUtils.getStringOrNull(jsonResponse, "gps_syf_profileid");
        saveProfileId(profileId);
    }

    /**
     * The first client id seen is adopted and later ones are only compared. Example: clientId ""
     * and a reply with "A" give clientId "A" and matched true; a later "B" gives matched false,
     * and clientId stays "A".
     */
    public final void updateClientId(JsonObject user_info) {
        if (user_info.has("client_id")) {
            String tempId = JsonUtils.getStringOrEmpty(user_info, "client_id");
            if (clientId.equals("")) {
                clientId = tempId;
                clientIdMatched = true;
            } else {
                clientIdMatched = tempId.equals(clientId);
            }
        }
    }

    public void saveUserId(String userId) {
        if (TextUtils.isEmpty(userId))
            return;
        PluginPrefs.getEditor().putString("UserId", userId).commit();
    }

    @Nullable
    public JsonObject getFsAuthJson() {
        synchronized (stateLock) {
            if (TextUtils.isEmpty(fsAuth)) {
                return null;
            } else {
                // The stored text is parsed on every call, so each caller gets its own new
                // JsonObject.
                return new Gson().fromJson(fsAuth, JsonObject.class);
            }
        }
    }

    @Nullable
    public String getProfileId() {
        synchronized (stateLock) {
            return profileId;
        }
    }

    public String getLast4() {
        return last4;
    }

    @Nullable
    public String getStoredProfileId() {
        SharedPreferences prefs = PluginPrefs.getPrefs();
        synchronized (stateLock) {
            String profileId = prefs.getString("sypi.ingramashind", null);
            return profileId;
        }
    }

    public String loadProfileId() {
        SharedPreferences prefs = PluginPrefs.getPrefs();
        synchronized (stateLock) {
            // Unlike getStoredProfileId, this overwrites the in-memory profileId with the stored
            // value, including null when nothing is stored.
            profileId = prefs.getString("sypi.ingramashind", null);
            return profileId;
        }
    }

    @Nullable
    public JsonObject getUserInfo() {
        synchronized (stateLock) {
            return userInfo;
        }
    }

    @NonNull
    public AccountSession getLoginState() {
        return loginState;
    }

    @Nullable
    public String getStoredUserId() {
        return PluginPrefs.getPrefs().getString("UserId", null);
    }

    public boolean isLoggedIn() {
        return loginState.isLoggedIn();
    }

    public boolean isClientIdMatch() {
        return clientIdMatched;
    }

    /**
     * Unlike onLogout, this also clears sessionKey and userInfo and does not set LOGGED_OUT;
     * neither method touches stored preferences, so loadProfileId can bring the profile id back
     * afterwards.
     */
    public void clearSession() {
        loginState.reset();
        synchronized (stateLock) {
            fsAuth = null;
            profileId = null;
            sessionKey = null;
            userInfo = null;
        }
        listener = null;
    }

    public void clearListener(){
        listener = null;
    }

    /**
     * Update the internal state for a new successful login
     */
    public void onLoginSuccess() {
        // The state is set before LOGIN_UPDATED is dispatched, so it is already LOGGED_IN when
        // dispatch begins.
        loginState.setState(AccountSession.SessionState.LOGGED_IN);

        plugin.dispatchEvent(PluginEventListener.PluginEvent.LOGIN_UPDATED);
        plugin.getSessionHelper().start2();

        SharedPreferences.Editor editor = PluginPrefs.getEditor();
        // Read back by hasLoggedInBefore; apply writes to disk asynchronously, unlike the commit
        // calls used elsewhere.
        editor.putBoolean("userHasLoggedInBefore", true);
        editor.apply();
    }

    /**
     * Clears the session data and marks the user as logged out
     */
    public void onLogout() {
        setUserInfo(null);
        loginState.setState(AccountSession.SessionState.LOGGED_OUT);
        loginState.reset();
        synchronized (stateLock) {
            fsAuth = null;
            profileId = null;
        }
        listener = null;
    }


    public void reloadPlugin() {
        plugin.getShopperSdk();
    }


    public boolean hasLoggedInBefore() {
        return PluginPrefs.getPrefs().getBoolean("userHasLoggedInBefore", false);
    }

    public String getSessionKey() {
        synchronized (stateLock) {
            return sessionKey;
        }
    }

    public final void saveFsAuth(String fs_auth) {
        if (TextUtils.isEmpty(fs_auth))
            return;
        synchronized (stateLock) {
            fsAuth = fs_auth;
            SharedPreferences.Editor editor = PluginPrefs.getEditor();
            editor.putString("sypi.rnaterenialv", fsAuth);
            editor.commit();
        }
    }

    public void setUserInfo(JsonObject user_info) {
        synchronized (stateLock) {
            userInfo = user_info;
        }
    }

    public final void saveProfileId(String profile_id) {
        if (TextUtils.isEmpty(profile_id))
            return;
        synchronized (stateLock) {
            profileId = profile_id;
            SharedPreferences.Editor editor = PluginPrefs.getEditor();
            editor.putString("sypi.ingramashind", profileId);
            editor.commit();
        }
    }

    public final void saveSessionToken(String session_token) {
        if (TextUtils.isEmpty(session_token))
            return;
        synchronized (stateLock) {
            // Writes the token into the same profileId field that saveProfileId uses, but stores
            // it under a different preference key.
            profileId = session_token;
            SharedPreferences.Editor editor = PluginPrefs.getEditor();
            editor.putString("sypi.iamarndnd", profileId);
            editor.commit();
        }
    }

    public void setSessionKey(String new_session_key) {
        synchronized (stateLock) {
            sessionKey = new_session_key;
        }
    }

    public void setListener(NotificationPreferences listener) {
        this.listener = listener;
    }

    public void clearUserId() {
        PluginPrefs.getEditor().remove("UserId").commit();
    }

    public void fetchSnapshot(final SynchronyPlugIn.SnapshotCallback listener, boolean preferCache){
        // The checks run in order, and the first one that fails calls onFailure on the calling
        // thread and returns; loadProfileId also loads the stored id into profileId as a side
        // effect.
        if(!plugin.getSdkState().isReadyToStart()) {
            notifyFailure(listener, new IOException("You must initialize the Acme Plugin first"));
            return;
        } else if(!ExternalLinks.isNetworkConnected(plugin.getAppContext())){
            notifyFailure(listener, new IOException("Internet must be enabled to fetch Snapshot API."));
            return;
        } else  if (plugin.getConfigManager().getFeatures() == null){
            Logger.logDebug("","SyPI getFeatures() is null.");
            notifyFailure(listener, new IOException("Snapshot fetch failed."));
            return;
        } else  if(!NetworkHelper.readBooleanSetting(plugin, "snapshotApi", false)){
            Logger.logDebug("SyPI", "Snapshot Api disabled");
            notifyFailure(listener, new IOException("Snapshot Api disabled"));
            return;
        } else if(TextUtils.isEmpty(loadProfileId())){
            Logger.logDebug("", "User Has never logged in" );
            notifyFailure(listener, new IOException("User Has never logged in"));
            return;
        } else if(preferCache) {
            JsonObject snapshotJson = loginState.getSnapshotJson();
            if (snapshotJson != null) {
                notifySuccess(listener, Account.parseSnapshotData(snapshotJson));
                return;
            }
        }
        ShopperSdk.execute(() -> fetchSnapshotAsyncFor(this, listener));
    }

    public NotificationPreferences getListener() {
        return listener;
    }

    public void fetchAccounts(final SynchronyPlugIn.AccountCallback callback, boolean forceRefresh){
        plugin.execute(() -> {
            AccountLoader loader = plugin.getTextWatcherHolder();
            // The loader is reloaded only when forced or when its last load did not succeed;
            // otherwise the account it already holds is reused.
            if (forceRefresh || loader.getStatus() != LoadState.LOAD_SUCCEED) {
                loader.load();
            }
            Account account = loader.getAccount();
            // The callback runs on the main thread, and a null account becomes a failure carrying
            // the loader's error text.
            MainThread.post(() -> {
                if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onFailure(new IOException(loader.getError()));
                }
            });
        });
    }

    private void deliverCachedSnapshot(SynchronyPlugIn.SnapshotCallback listener) {
        JsonObject cached = loginState.getSnapshotJson();
        if (cached != null) {
            notifySuccess(listener, Account.parseSnapshotData(cached    ));
        } else {
            notifyFailure(listener, new IOException("Snapshot fetch failed"));
        }
    }

    private void fetchSnapshotAsync(final SynchronyPlugIn.SnapshotCallback listener) {
        // Blocks this executor thread until the refresh ends, then delivers whatever snapshot is
        // cached, so a failed refresh can still yield an older cached snapshot.
        refreshUserInfo();

        MainThread.post(() -> deliverCachedSnapshotFor(this, listener));
    }

    public void refreshUserInfo() {
        String profileId = loadProfileId();
        // Returns without fetching while a refresh is under way or when no profile id is stored.
        if (refreshing || TextUtils.isEmpty(profileId))
            return;
        refreshing = true;
        // parse logs and swallows request errors, so a failed request still reaches the line that
        // clears refreshing.
        ApiResponse userinfo = ApiResponse.parse(FetchRequests.fetchSnapshotRequest());
        refreshing = false;
        // "200".equals is false for a null code, so only a successful reply reaches applyResponse.
        if ("200".equals(userinfo.getCode())) {
            applyResponse(userinfo);
        }
    }

    public boolean applyResponse(ApiResponse userinfo) {
        // Caches the whole top-level json, not the nested payload, as the snapshot and passes it
        // to updateMultiAccounts; any other code leaves the cache unchanged and returns false.
        if (userinfo.getCode().equals("200")) {
            loginState.setSnapshotJson(userinfo.getJson());
            loginState.updateMultiAccounts(userinfo.getJson());
            return true;
        }
        return false;
    }

    public final void notifyFailure(@Nullable final SynchronyPlugIn.SnapshotCallback listener, @NonNull final Exception l) {
        // A null listener is accepted and nothing is called; the callback runs on whichever thread
        // invoked this.
        if (listener != null)
            listener.onFailure(l);
    }

    public final void notifySuccess(@Nullable final SynchronyPlugIn.SnapshotCallback listener, final List<Account> accounts) {
        if (listener != null)
            listener.onSuccess(accounts);
    }

    // Entry points used by the main-thread and background runnables
    public static void deliverCachedSnapshotFor(SessionManager2 session, SynchronyPlugIn.SnapshotCallback callback) {
        session.deliverCachedSnapshot(callback);
    }

    public static void fetchSnapshotAsyncFor(SessionManager2 session, SynchronyPlugIn.SnapshotCallback callback) {
        session.fetchSnapshotAsync(callback);
    }
}
