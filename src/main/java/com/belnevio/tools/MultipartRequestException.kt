/*
 * Defines an exception type that passes its message, error code and cause text, all as strings,
 * unchanged to InMobileException.
 */
package com.belnevio.tools

import com.belnevio.InMobileException

class MultipartRequestException(message: String, errorCode: String, cause: String) :
    InMobileException(message, errorCode, cause)
