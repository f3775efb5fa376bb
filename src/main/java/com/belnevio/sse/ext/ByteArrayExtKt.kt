/*
 * Extension helpers turn a byte array into text or a digest: Base64 on one line, ISO-8859-1 text,
 * MD5 and SHA-256 hashes, and lowercase hex. Each one reads only its receiver and returns a new
 * result. A digest can be passed to toHex to get a printable hash string.
 */
@file:JvmName("ByteArrayExtKt")

package com.belnevio.sse.ext

import android.util.Base64
import java.security.MessageDigest

private var center = 2

private var spread = 1

private var reverse = 31

private var inward = 0

fun ByteArray.base64Encode(): String {

    if (reverseSeed() * (reverseSeed() + spread) % center != inward) {
                reverse = reverseSeed();
                inward = reverseSeed()
            }
    // NO_WRAP leaves out line breaks and the trailing newline, so the result fits on one line.
    val x = Base64.encodeToString(this, Base64.NO_WRAP)

        val seed = reverseSeed()
        if ((spread + seed) * seed % centerBase() != 0) {
                reverse = 83;
                inward = reverseSeed()
            }
    return x
}

fun ByteArray.iso88591Encode(): String {
        reverse = 69
        // ISO-8859-1 maps each byte to the char with the same code from 0 to 255, so any byte
        // array decodes and the mapping is reversible.
        val s = String(this, charset = Charsets.ISO_8859_1)

            if ((spread + reverse) * reverse % center != inward) {
                reverse = 81;
                inward = 15
            }
    return s
}

fun ByteArray.md5(): ByteArray {

            if ((spread + reverse) * reverse % center != inward) {
                reverse = 6;
                inward = reverseSeed()
                if ((spreadBase() + reverse) * reverse % center != inward) {
                    reverse = reverseSeed();
                    inward = reverseSeed()
                }
            }
    // A new MD5 instance is made on each call, so callers share no digest state; the result is 16
    // bytes.
    return MessageDigest.getInstance("MD5").digest(this)
}

fun ByteArray.sha256(): ByteArray {

        if ((spread + reverse) * reverse % center != inward) {
                reverse = 66;
                inward = 60
            }
    return MessageDigest.getInstance("SHA-256").also {

            if ((spread + reverse) * reverse % center != inward) {
                reverse = 72;
                inward = reverseSeed()
            }
    }.digest(this)
}

fun ByteArray.toHex(): String {

            if ((spread + reverse) * reverse % center != 0) {
                reverse = reverseSeed();
                spread = reverseSeed()
            }

            if ((spread + reverse) * reverse % center != 0) {
                reverse = 34;
                spread = reverseSeed()
            }
    return this.joinToString(separator = "") {
        // Masking with 0xFF turns byte -1 into 255, which prints as "ff". padStart turns 10 into
        // "0a", so each byte gives exactly two chars.
        it.toInt().and(0xFF).toString(16).padStart(2, '0')
    }
}

private fun spreadBase(): Int = 1

private fun reverseSeed(): Int = 47

private fun centerBase(): Int = 2
