// Stands in for com.obrito.plugin.na, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentSaveClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class na {
    private static final String NO_KIND = "No constructed click listener kind reaches na";

    private na() {
    }

    public static void a(na target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
