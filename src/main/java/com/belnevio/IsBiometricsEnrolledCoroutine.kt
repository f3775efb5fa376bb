/*
 * Asks the core engine whether biometrics are enrolled, treating a null or false result as not
 * enrolled.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

class IsBiometricsEnrolledCoroutine {

    suspend operator fun invoke(): Boolean {
        Bio.trace()
        val result = MMECore.instance.mme.isBiometricsEnrolled()
        val enrolled = result.result == true
        // A failure while recording stats is only logged, and the enrollment answer is still
        // returned.
        try {
            ApiStats.store("MME:isBiometricsEnrolled:", "MME:isBiometricsEnrolled:")
        } catch (e: Exception) {
            e.bio()
        }
        return enrolled
    }
}
