package com.belnevio.sse

import com.belnevio.InMobileException

// Result object for InMobile operations, encapsulating both success and error state.
// Use `isSuccess` to check for errors; use `getResultOrThrow()` to extract the result or throw its error.
data class InMobileResult<T>(
    val isSuccess: Boolean = false,
    val result: T? = null,
    val error: InMobileException? = null
) {
    // Returns the result if available, otherwise throws the error as an InMobileException.
    // A missing result or error fails with IllegalArgumentException.
    fun getResultOrThrow(): T {
        if (isSuccess) {
            // requireNotNull turns a success that carries no value into IllegalArgumentException;
            // use getOptionalOrThrow when a null result is valid.
            return requireNotNull(this.result)
        } else {
            // A failed result with a null error throws IllegalArgumentException instead of an
            // InMobileException.
            throw requireNotNull(this.error)
        }
    }

    // Returns the result, which may be null, or throws the error if the operation failed.
    fun getOptionalOrThrow(): T? {
        if (isSuccess) {
            return this.result
        } else {
            throw requireNotNull(this.error)
        }
    }
    companion object {
        // Creates an error result with the given message, code, and cause.
        internal fun <T> errorResult(
            message: String,
            code: String,
            cause: String
        ): InMobileResult<T> {
            // isSuccess is left at its default false, so getResultOrThrow always throws the built
            // exception.
            return InMobileResult(
                result = null,
                error = InMobileException(message, code, cause)
            )
        }
    }
}
