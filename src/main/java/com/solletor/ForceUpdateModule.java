/*
 * Exposes two JavaScript methods that ask the Play in-app update library for update info and, when
 * an update is available, start its flow as immediate or flexible on the current activity. Each
 * call creates a fresh AppUpdateManager and stores it in a field, and the success callback later
 * reuses it to start the flow. Failures of the info lookup go to reportFailure.
 */
package com.solletor;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class ForceUpdateModule extends ReactContextBaseJavaModule  {

    private static final int UPDATE_REQUEST_CODE = 1;
    /**
     * Replaced on every checkUpdate call; startUpdate runs only from that call's success callback,
     * so it uses the same manager that fetched the info.
     */
    public AppUpdateManager appUpdateManager;

    public ForceUpdateModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName()   {
        return "ForceUpdate";
    }

    private void checkUpdate(int type) {
        appUpdateManager = AppUpdateManagerFactory.create(getCurrentActivity());

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> onUpdateInfo(type, appUpdateInfo))
                .addOnFailureListener(ForceUpdateModule::reportFailure);
    }

    private void onUpdateInfo(int type, AppUpdateInfo appUpdateInfo) {
        // Any other availability, such as no update or one already in progress, ends the check
        // without doing anything.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            startUpdate(appUpdateInfo, type);
        }
    }

    @ReactMethod
    public void startHardUpdateActivity() {
        checkUpdate(AppUpdateType.IMMEDIATE);
    }

    @ReactMethod
    public void startSoftUpdateActivity() {
        checkUpdate(AppUpdateType.FLEXIBLE);
    }

    private static void logFailure(Exception e) {
        e.toString();
    }

    private void startUpdate(AppUpdateInfo appUpdateInfo, int type) {
        try {
            // The activity is looked up again after the asynchronous lookup instead of reusing the
            // one the manager was created with.
            Activity activity = getCurrentActivity();
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, type, activity, UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.toString();
        }
    }

    public static void reportFailure(Exception e) {
        logFailure(e);
    }
}
