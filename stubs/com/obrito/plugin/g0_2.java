// Stands in for com.obrito.plugin.g0_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentCategoriesClickListener, ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class g0_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches g0_2";

    private g0_2() {
    }

    public static void a(g0_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void b(g0_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
