package com.belnevio

/**
 * Error raised by the SDK: a name, a code and a description. Each layer that passes the error on
 * prepends its own code, so the code reads outermost first.
 */
open class InMobileException(
    val errorName: String,
    errorCode: String,
    val description: String
) : Exception(errorName) {
    var errorCode: String = errorCode
        private set

    /** Puts the given code in front of the current one. */
    fun prependCode(code: String): InMobileException {
        errorCode = "$code:$errorCode"
        return this
    }

    override fun toString(): String = "InMobileException($errorName, $errorCode, $description)"
}
