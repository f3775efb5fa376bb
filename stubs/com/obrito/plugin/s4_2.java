// Stands in for com.obrito.plugin.s4_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (SheetClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class s4_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches s4_2";

    private s4_2() {
    }

    public static void c(s4_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
