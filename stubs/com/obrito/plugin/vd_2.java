// Stands in for com.obrito.plugin.vd_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentPreferencesClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class vd_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches vd_2";

    private vd_2() {
    }

    public static void a(vd_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
