// Stands in for com.obrito.plugin.c9_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentSaveClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class c9_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches c9_2";

    private c9_2() {
    }

    public static void b(c9_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
