// Stands in for com.obrito.plugin.p7_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentPreferencesClickListener, ConsentSaveClickListener, SheetClickListener, ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class p7_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches p7_2";

    private p7_2() {
    }

    public static void a(p7_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void b(p7_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void c(p7_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void f(p7_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
