// Stands in for com.obrito.plugin.ie_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentClickListener, PreferenceClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class ie_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches ie_2";

    private ie_2() {
    }

    public static void a(ie_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void b(ie_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
