package com.belnevio

/** A missing or invalid argument to an SDK call. */
class InvalidParameterException(message: String, errorCode: String, errorDetails: String) :
    InMobileException(message, errorCode, errorDetails)
