// Stands in for com.obrito.plugin.n3_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (DialogClickListener, ViewClickListener), in kinds that no constructed listener has.
package com.obrito.plugin;

import android.app.Dialog;
import android.view.View;

public final class n3_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches n3_2";

    private n3_2() {
    }

    public static void a(Dialog dialog, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void b(n3_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
