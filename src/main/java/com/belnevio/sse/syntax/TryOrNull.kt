/*
 * Runs func and returns its result, or null if it throws any Exception, so a thrown error looks
 * like a null result.
 */
package com.belnevio.sse.syntax

import android.content.pm.PackageManager
import com.belnevio.sse.ext.bio

inline fun <T> tryOrNull(suppressError: Boolean = false, func: () -> T?): T? {
    try {
        return func()
    } catch (e: PackageManager.NameNotFoundException) {
    } catch (e: Exception) {
        // A NameNotFoundException, caught first, never reaches bio.
        if (!suppressError) {
            e.bio()
        }
    }
    return null
}
