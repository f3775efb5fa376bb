/*
 * Contract requiring implementers to expose a mutable type string that may be null.
 */
package com.belnevio.sse.models

interface IAppObjectData {
    var type: String?
}
