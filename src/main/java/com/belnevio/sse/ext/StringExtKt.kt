package com.belnevio.sse.ext

import com.belnevio.sse.ext.bio
import android.content.pm.PackageManager
import android.util.Base64
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * NO_WRAP accepts input without line breaks; malformed Base64 throws IllegalArgumentException.
 */
fun String.base64Decode(): ByteArray =
    Base64.decode(this, Base64.NO_WRAP)

/**
 * The text is encoded as UTF-8 bytes, and the output has no line breaks.
 */
fun String.base64Encode(): String =
    Base64.encodeToString(this.toByteArray(), Base64.NO_WRAP)

// Reads the file at this path and returns its MD5 digest as hex, or null if it cannot be read.
fun String.filePathToMd5Hex(): String? {
    try {
        FileInputStream(this).use { stream ->
            BufferedInputStream(stream).use { buffered ->
                return buffered.readBytes().md5().toHex()
            }
        }
    } catch (e: PackageManager.NameNotFoundException) {
        return null
    } catch (e: Exception) {
        // Any other read failure is logged and falls through to the null return.
        e.bio()
    }
    return null
}

/**
 * Each character becomes one byte; characters above U+00FF cannot be mapped and become '?'.
 */
fun String.iso88591Decode(): ByteArray =
    toByteArray(Charsets.ISO_8859_1)

// A null receiver is hashed as the text "null".
fun String?.toSha256Hex(): String =
    MessageDigest.getInstance("SHA-256").digest(
        (this ?: "null").toByteArray(Charset.forName("UTF-8"))
    ).let { byteArray ->
        byteArray.toHex()
    }

/**
 * A SHA-256 digest is always 32 bytes, so the result is always 44 Base64 characters.
 */
fun String.toSha256Encoded(): String =
    this.sha256().base64Encode()

fun String.sha256(): ByteArray =
    MessageDigest.getInstance("SHA-256").digest(this.toByteArray())

fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(this.toByteArray()).toHex()

// Removes every ISO control character; a null receiver gives null.
fun String?.stripIsoControlChars(): String? =
    this?.let {
        val builder = StringBuilder()
        var index = 0
        while (index < it.length) {
            val c = it[index++]
            if (!Character.isISOControl(c))
                builder.append(c)
        }
        builder.toString()
    }

// Combines each character with the pattern value at its position (cycling the pattern)
// and joins the resulting characters with the default separator.
fun String?.xorWithPattern(pattern: IntArray): String? =
    this?.withIndex()?.map { (index, value) ->
        value.code.or(pattern[index % pattern.size])
    }?.joinToString { value -> value.toChar().toString() }
