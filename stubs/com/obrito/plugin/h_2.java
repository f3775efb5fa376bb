// Stands in for com.obrito.plugin.h_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentCategoriesClickListener, ConsentClickListener, ConsentOptionClickListener, ConsentPreferencesClickListener, ConsentSaveClickListener, DialogClickListener, PreferenceClickListener, SheetClickListener, ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class h_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches h_2";

    private h_2() {
    }

    public static void a(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void f(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void g(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void h(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void i(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void k(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void m(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void n(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void o(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void s(h_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
