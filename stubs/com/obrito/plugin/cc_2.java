// Stands in for com.obrito.plugin.cc_2, an R8-merged class of the shipped app that no file holds.
// Only app.crashreport.ConsentCallback names it, as the argument of o0_2.f_2.a, which nothing calls.
package com.obrito.plugin;

public final class cc_2 {
    private cc_2() {
        throw new UnsupportedOperationException("Nothing constructs cc_2");
    }
}
