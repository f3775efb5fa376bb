// Stands in for com.obrito.plugin.o0_2, an R8-merged class of the shipped app that no file holds.
// Only app.crashreport.ConsentCallback names it, implementing its nested callback f_2.
package com.obrito.plugin;

public final class o0_2 {
    private o0_2() {
        throw new UnsupportedOperationException("Nothing constructs o0_2");
    }

    public interface f_2 {
        void a(cc_2 result);
    }
}
