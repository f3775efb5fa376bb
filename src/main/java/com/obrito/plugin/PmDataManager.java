/*
 * Tracks operation data for a session. It holds an in-memory OperationList and a processing flag
 * under the instance lock, a pendingRefresh flag, and a copy of each response's "pmdata" object in
 * plugin preferences. handlePmResponse saves that copy and then pushes the same response into the
 * session manager and its login state. A static helper posts a non-cancelable logout confirmation
 * that logs taps and logs out on confirm.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

final public class PmDataManager
{
    public OperationList pmData = null;
    public boolean processing = false;
    public boolean pendingRefresh = false;

    public final SypiSdk session;

    public PmDataManager(SypiSdk session)
    {
        this.session = session;
    }

    /**
     * Returns null when nothing is stored, the value is empty or it fails to parse; parse failures
     * are logged, not thrown.
     */
    public static JsonObject loadSavedPmData() {
        String pmDataStr = PluginPrefs.getPrefs().getString("PmData", null);
        if (pmDataStr != null && !pmDataStr.equals(""))
        {
            try
            {
                Gson gson = new Gson();
                return gson.fromJson(pmDataStr, JsonObject.class);
            }
            catch (JsonSyntaxException e)
            {
                Logger.logError("sypi", "error parsing saved pmdata");
            }
        }
        return null;
    }

    public synchronized void setPmData(OperationList pmData) {
        this.pmData = pmData;
    }

    public synchronized OperationList getPmData() {
        return pmData;
    }

    public boolean isProcessing() {
        synchronized (this) {
            return processing;
        }
    }

    /**
     * markProcessing and clearProcessing bracket a run, and each takes the same lock as
     * isProcessing.
     */
    public void markProcessing() {
        synchronized (this) {
            processing = true;
        }
    }

    public void clearPmData() {
        pmData = null;
    }

    public void clearSession() {
        PersistentLogin.showTutorial();
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public boolean isSessionActive() {
        return PersistentLogin.shouldShowTutorial();
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void clearProcessing() {
        synchronized (this) {
            processing = false;
        }
    }

    public void handlePmResponse(JsonObject object)
    {

        // Saved first, so the backup is written even if a later update step throws.
        savePmData(object);

        SessionManager2 sm = session.getSessionManager();

        sm.updateFromResponse(object);

        // Card summaries come from the response's "available_cards" array. They are applied to the
        // login state fetched after updateFromResponse has run.
        JsonArray available_cards = JsonUtils.getArray(object, "available_cards");

        AccountSession state = sm.getLoginState();
        state.updateCardSummaries(available_cards);

        state.updateAccountInfo(session, object);
    }

    public static void savePmData(JsonObject object)
    {
        // backup the pmdata
        JsonElement o = JsonUtils.getObject(object, "pmdata");
        // Only the "pmdata" child is stored, under the "PmData" key that loadSavedPmData reads. A
        // response without it leaves the earlier backup in place, and commit writes synchronously.
        if (o != null)
        {
            String pmData = o.toString();

            PluginPrefs.getEditor().putString("PmData", pmData).commit();
        }
    }

    public static void showLogoutPrompt(SypiSdk session) {
        DialogUtils.postDialogProvider(new DialogBus.DialogFactory() {
            @Override
            public Dialog createDialog(Context context) {

                // The screen-view metric is sent each time the factory builds the dialog, not when
                // the prompt is posted.
                session.getMetricsTracker().screenView("logout alert").send();

                // Not cancelable, so it closes only through its buttons.
                return new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage(R.string.sypi_log_out_prompt_message)
                        .setPositiveButton(R.string.sypi_log_out_prompt_positive, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                android.support.v4.media.a_2.logEvent(session, "logout", "logout alert", "tap logout");
                                // The cached snapshot is cleared before logout.
                                session.getSessionManager().getLoginState().clearSnapshot();
                                session.performLogout();
                            }
                        })
                        .setNegativeButton(R.string.sypi_log_out_prompt_negative, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                android.support.v4.media.a_2.logEvent(session, "logout", "logout alert", "tap cancel");
                            }
                        })
                        .create();
            }
        });
    }
}
