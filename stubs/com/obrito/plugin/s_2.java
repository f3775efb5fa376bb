// Stands in for com.obrito.plugin.s_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (PreferenceClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class s_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches s_2";

    private s_2() {
    }

    public static void a(s_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
