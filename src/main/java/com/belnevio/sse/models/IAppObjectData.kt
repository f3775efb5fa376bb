package com.belnevio.sse.models

/**
 * Implementers expose a mutable type string; the interface places no limits on its values.
 */
internal interface IAppObjectData {
    var type: String
}
