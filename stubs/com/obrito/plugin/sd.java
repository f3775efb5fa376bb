// Stands in for com.obrito.plugin.sd, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (SheetClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class sd {
    private static final String NO_KIND = "No constructed click listener kind reaches sd";

    private sd() {
    }

    public static void a(sd target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
