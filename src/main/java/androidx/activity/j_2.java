/*
 * Consumer that ignores the value it receives and asks the captured dispatcher to run c() only
 * when VersionChecks.supportsDispatch() is true.
 */
package androidx.activity;

import versioning.VersionChecks;

import functional.Consumer;

public final class j_2 implements Consumer {
    public final OnBackPressedDispatcher dispatcher;

    public j_2(OnBackPressedDispatcher onBackPressedDispatcher) {
        this.dispatcher = onBackPressedDispatcher;
    }

    @Override
    public final void accept(Object obj) {
        OnBackPressedDispatcher onBackPressedDispatcher = this.dispatcher;
        // The cast still throws ClassCastException for a non-Boolean argument.
        Boolean valueOf = (Boolean) obj;
        // Throws a NullPointerException here if the dispatcher is null.
        onBackPressedDispatcher.getClass();
        if (VersionChecks.supportsDispatch()) {
            onBackPressedDispatcher.c();
        }
    }
}
