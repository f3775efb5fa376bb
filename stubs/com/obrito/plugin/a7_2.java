// Stands in for com.obrito.plugin.a7_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentCategoriesClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class a7_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches a7_2";

    private a7_2() {
    }

    public static void b(a7_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
