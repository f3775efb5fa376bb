// Stands in for com.obrito.plugin.m9_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class m9_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches m9_2";

    private m9_2() {
    }

    public static void a(m9_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
