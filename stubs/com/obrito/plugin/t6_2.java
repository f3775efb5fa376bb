// Stands in for com.obrito.plugin.t6_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentCategoriesClickListener, ConsentClickListener, ConsentOptionClickListener, ConsentPreferencesClickListener, ConsentSaveClickListener, PreferenceClickListener, ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class t6_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches t6_2";

    private t6_2() {
    }

    public static void a(t6_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void c(t6_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void e(t6_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void f(t6_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void g(t6_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void h(t6_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void i(t6_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
