// Stands in for com.obrito.plugin.d0, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentCategoriesClickListener, ConsentClickListener, ConsentOptionClickListener, ConsentPreferencesClickListener, ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class d0 {
    private static final String NO_KIND = "No constructed click listener kind reaches d0";

    private d0() {
    }

    public static void a(d0 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void b(d0 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void c(d0 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void d(d0 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void f(d0 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
