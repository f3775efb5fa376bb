// Stands in for com.swmansion.rnscreens.c_2, an R8-merged class of the shipped app that no file holds. Only
// androidx.activity.k_2 names it (its field s), in a kind that nothing constructs.
package com.swmansion.rnscreens;

public final class c_2 {
    public static int s;

    private c_2() {
    }
}
