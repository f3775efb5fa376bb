// Stands in for com.obrito.plugin.s2_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentPreferencesClickListener, ConsentSaveClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class s2_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches s2_2";

    private s2_2() {
    }

    public static void a(s2_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void b(s2_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
