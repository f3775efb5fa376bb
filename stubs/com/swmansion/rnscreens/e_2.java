// Stands in for com.swmansion.rnscreens.e_2, an R8-merged class of the shipped app that no file holds. Only the merged
// click dispatchers name it (ViewClickListener), in kinds that no constructed listener has.
package com.swmansion.rnscreens;

public final class e_2 {
    private static final String NO_KIND = "No constructed click listener kind reaches e_2";

    private e_2() {
    }

    public static void a(e_2 target) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
