// Stands in for com.obrito.plugin.u6_2, an R8-merged class of the shipped app that no file holds.
// Only app.crashreport.ConsentCallback.a names it, and nothing passes a ConsentCallback as o0_2.f_2.
package com.obrito.plugin;

public final class u6_2 {
    private u6_2() {
    }

    public static void j(u6_2 target, cc_2 result) {
        throw new UnsupportedOperationException("Nothing reaches u6_2.j");
    }
}
