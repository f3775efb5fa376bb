// Stands in for com.obrito.plugin.fa_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentPreferencesClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class fa_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches fa_2";

    private fa_2() {
    }

    public static void a(fa_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
