// Stands in for com.obrito.plugin.e3_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentPreferencesClickListener, ConsentSaveClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class e3_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches e3_2";

    private e3_2() {
    }

    public static void a(e3_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void b(e3_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
