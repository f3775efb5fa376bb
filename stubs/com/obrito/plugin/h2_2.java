// Stands in for com.obrito.plugin.h2_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class h2_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches h2_2";

    private h2_2() {
    }

    public static void a(h2_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
