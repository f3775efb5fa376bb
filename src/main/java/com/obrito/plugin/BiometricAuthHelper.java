/*
 * Shows an AndroidX BiometricPrompt over the current activity and keeps the prompt so cancelPrompt
 * can stop it later. Callers can store the texts with setPromptText and then call authenticate,
 * which forwards them to showPrompt. showPrompt can also be called directly with explicit texts.
 * The callback runs on the main thread, through an executor chosen by API level.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricAuthHelper {
    public String title;
    public String subtitle;
    public String negativeText;
    public BiometricPrompt prompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public final SypiSdk services;

    public BiometricAuthHelper(SypiSdk service) {
        this.services = service;
    }

    public void setPromptText(String title,
                              String subTitle,
                              String negativeText) {
        this.title = title;
        this.subtitle = subTitle;
        this.negativeText = negativeText;
    }

    public void authenticate(BiometricPrompt.AuthenticationCallback callback) {
        // Uses the fields stored by setPromptText. If that method was never called, the null title
        // makes showPrompt throw, but only once a current activity exists.
        this.showPrompt(callback, title, subtitle, negativeText);
    }

    public void showPrompt(BiometricPrompt.AuthenticationCallback callback,
                      String title,
                      String subTitle,
                      String negativeText) {
        if (callback == null) {
            throw new IllegalArgumentException("Authentication callback can not be " +
                    "null");
        }

        // The cast throws ClassCastException unless the current activity is a FragmentActivity.
        // With no activity, the method returns quietly and the callback is never invoked.
        FragmentActivity activity = (FragmentActivity) SypiSdk.getCurrentActivity();
        if (activity == null) {
            return;
        }

        Context context = this.services.getAppContext();
        // Main thread executor
        Executor executor;
        // Context.getMainExecutor exists from API 28. Below that, the post method of a Handler on
        // the main looper is adapted into an Executor by method reference.
        if (Build.VERSION.SDK_INT >= 28) {
            executor = context.getMainExecutor();
        } else {
            executor = new Handler(context.getMainLooper())::post;
        }
        this.prompt = new BiometricPrompt(activity, executor, callback);
        // Empty strings are turned into null; the title is checked again right after, so an empty
        // or missing title still fails.
        if (TextUtils.isEmpty(title)) {
            title = null;
        }

        if (TextUtils.isEmpty(subTitle)) {
            subTitle = null;
        }
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }

        // The negative button text is required, because the prompt is built with a negative button
        // rather than a device-credential fallback.
        if (TextUtils.isEmpty(negativeText)) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        // build() also makes sure that the device and the APIs used are supported, and throws if not.
        this.promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subTitle)
                .setNegativeButtonText(negativeText)
                .setConfirmationRequired(true)
                .build();
        // Starts authentication; success, error and failure results reach the callback on the
        // chosen main-thread executor.
        this.prompt.authenticate(this.promptInfo);
    }

    /**
     * Without a prompt this only logs. With no prompt showing, the library does nothing.
     */
    public void cancelPrompt() {
        // The prompt is only assigned in showPrompt, so calling cancelPrompt before any prompt was
        // shown just logs.
        if (this.prompt == null) {
            Logger.logError("u1", "Biometric prompt was null");
            return;
        }

        this.prompt.cancelAuthentication();
    }
}
