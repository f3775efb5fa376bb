// Stands in for com.obrito.plugin.i7_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class i7_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches i7_2";

    private i7_2() {
    }

    public static void b(i7_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
