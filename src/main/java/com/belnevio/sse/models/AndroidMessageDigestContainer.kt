package com.belnevio.sse.models

/** The data of an android_message_digest object. */
data class AndroidMessageDigestContainer(
    val android_message_digest: List<AndroidMessageDigest>
)
