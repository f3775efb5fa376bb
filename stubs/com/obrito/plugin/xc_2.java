// Stands in for com.obrito.plugin.xc_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class xc_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches xc_2";

    private xc_2() {
    }

    public static void b(View view, xc_2 target) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
