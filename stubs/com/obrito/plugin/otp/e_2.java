// Stands in for com.obrito.plugin.otp.e_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ConsentCategoriesClickListener, ConsentOptionClickListener), in kinds that no constructed listener has.
package com.obrito.plugin.otp;

import android.view.View;

public final class e_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches e_2";

    private e_2() {
    }

    public static void b(e_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }

    public static void d(e_2 target, View view) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
