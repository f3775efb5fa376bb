// Stands in for com.obrito.plugin.e9_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (SheetClickListener, ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class e9_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches e9_2";

    private e9_2() {
    }

    public static void a(e9_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void b(e9_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
