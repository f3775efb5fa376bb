// Stand-in for firebase-datatransport's TransportRegistrar: only `a`, its R8-renamed component-factory
// lambda, which android.support.v4.media.a_2.fromSource names. Nothing constructs a_2 as a converter.
package com.google.firebase.datatransport;

import components.JsonSource;

public final class TransportRegistrar {
    private TransportRegistrar() {
    }

    public static Object a(JsonSource source) {
        throw new UnsupportedOperationException("Nothing constructs android.support.v4.media.a_2 as a converter");
    }
}
