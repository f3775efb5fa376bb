package com.belnevio.sse.models

/** The app's package, version and signing digests. */
data class AndroidMessageDigest(
    val package_name: String?,
    val package_version: String?,
    val sha256s: List<String>
)
