package com.obrito.plugin;

import android.content.Context;
import android.view.View;

/**
 * Mix-in for screens that take part in the router's back handling. A screen with inner steps
 * (hasSteps) has them popped by stepBack before the section stack is touched. The other methods are
 * hooks the screens may override; the defaults do nothing and allow going back.
 */
public interface LookupFlow {

    default boolean hasSteps() {
        return false;
    }

    default void stepBack() {
    }

    default void onBack() {
    }

    default void goBack() {
    }

    default boolean allowsBack() {
        return true;
    }

    default boolean isBackEnabled() {
        return true;
    }

    default boolean canNavigateBack() {
        return true;
    }

    default void navigateBack() {
    }

    default boolean isCancellable() {
        return true;
    }

    default boolean isDismissible() {
        return true;
    }

    default void onDismiss() {
    }

    default void onClose() {
    }

    default boolean isBusy() {
        return false;
    }

    default boolean isSaving() {
        return false;
    }

    default boolean isLoaded() {
        return true;
    }

    default void reload() {
    }

    default void retry() {
    }

    default void release() {
    }

    default boolean isEnabled() {
        return true;
    }

    default void onSuccess() {
    }

    default void onResume() {
    }

    default boolean isNotNavigating() {
        return true;
    }

    default boolean isCacheable() {
        return false;
    }

    default View getView(Context context) {
        return null;
    }

    default boolean isToolbarVisible() {
        return true;
    }
}
