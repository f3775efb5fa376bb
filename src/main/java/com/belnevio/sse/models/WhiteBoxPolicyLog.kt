/*
 * Holds a file's access status and its policy names, and keys identity on the filename alone.
 */
package com.belnevio.sse.models

/**
 * Because equality ignores accessStatus, changing that field never changes the hash, so a log can
 * be updated while it sits in a hash set.
 */
data class WhiteBoxPolicyLog(
    val filename: String,
    var accessStatus: String,
    val policies: List<String>,
) {

    // Two logs are equal when they refer to the same file.
    override fun equals(other: Any?) : Boolean {

        if (other is WhiteBoxPolicyLog) {
            val otherFileName = other.filename

            return filename == otherFileName
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        // Hashes only the filename to agree with equals.
        var result = filename.hashCode()

        return result
    }

    override fun toString(): String {
        val result = "WhiteBoxPolicyLog(" +
                "filename=" + filename +
                ", accessStatus=" + accessStatus +
                ", policies=" + policies +
                ')'

        return result
    }
}
