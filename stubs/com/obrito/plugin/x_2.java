// Stands in for com.obrito.plugin.x_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentOptionClickListener, ConsentPreferencesClickListener, ConsentSaveClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class x_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches x_2";

    private x_2() {
    }

    public static void a(x_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void c(x_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void e(x_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
