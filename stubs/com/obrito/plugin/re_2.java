// Stands in for com.obrito.plugin.re_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (DialogClickListener, ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.view.View;

public final class re_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches re_2";

    private re_2() {
    }

    public static void a(re_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void b(re_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
