package com.belnevio.sse.core.api

/** Features the server's licence can provision; [value] is the name in its entitlement list. */
enum class Entitlements(val value: String) {
    INMOBILE("inmobile"),
    INAUTHENTICATE("inauthenticate"),
    BIOMETRICS("biometrics"),
    GDIS("gdis"),
    UBA("uba")
}
