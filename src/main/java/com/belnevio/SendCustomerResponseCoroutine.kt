/*
 * Checks the inputs for sending a customer response, passes them to the core controller's
 * sendCustomerResponse, and reports the outcome through one callback call. Each failed check
 * reports an InvalidParameterException and returns null without reaching the controller. Otherwise
 * the controller's result and error are handed to the callback together, and invoke returns Unit
 * unless the callback throws.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class SendCustomerResponseCoroutine(
    private val serverUrl: String?,
    private val callback: InMobileCallback<Map<String, Any>>,
    private val inAuthenticateMessage: InAuthenticateMessage?,
    private val sessionId: String?,
    private val customerData: Map<String, String>?,
    private val authMethod: String?,
    private val priority: String?
) {
    suspend operator fun invoke(scope: CoroutineScope?): Unit? {
        var i = Companion.fiftyEight + Companion.one
        var i2 = Companion.fiftyEight * i % Companion.two
        val zero = Companion.zero
        if (serverUrl == null || serverUrl.isEmpty()) {
            callback.onComplete(
                null,
                InvalidParameterException(
                    "MISSING PARAMETER: SERVER URL",
                    "3180",
                    "Server url is null or empty"
                )
            )
            return null
        }
        val inAuthMess = inAuthenticateMessage
        val inAuthMessConfID = inAuthMess?.confirmationID
        // The message must carry a non-empty confirmation ID. A missing message and a missing or
        // empty ID both report code 3114.
        if (inAuthMess == null || inAuthMessConfID == null || inAuthMessConfID.isEmpty()) {
            callback.onComplete(
                null,
                InvalidParameterException(
                    "INVALID INAUTHENTICATE MESSAGE",
                    "3114",
                    "InAuthenticateMessage is null or empty"
                )
            )
            return null
        }
        // A null or empty session id reports code 3115.
        if (sessionId == null || sessionId.isEmpty()) {
            callback.onComplete(
                null,
                InvalidParameterException(
                    "MISSING PARAMETER: SERVER URL",
                    "3115",
                    "Server url is null or empty"
                )
            )
            return null
        }
        ApiStats.store(
            "MMEController:sendCustomerResponse:",
            "MMEController:sendCustomerResponse:"
        )
        Bio.trace()
        val mMEController = MMECore.instance.mmeController
        // These !! assertions cannot fail, because the checks above already returned for null
        // values.
        val string = serverUrl!!
        val inAuthenticateMessage = inAuthenticateMessage!!
        val sessionId2 = sessionId!!
        val customerData = customerData
        val authMethod = authMethod
        // An explicit priority takes precedence. Only when it is null does the message's own
        // priority get used.
        var str = this.priority
        if (str == null) {
            str = inAuthenticateMessage.priority
        }
        var i3 = Companion.fiftyEight + Companion.one
        var i4 = Companion.fiftyEight * i3 % Companion.two
        val zero2 = Companion.zero
        val mapInternalResult = mMEController.sendCustomerResponse(
            sessionId2,
            inAuthenticateMessage,
            string,
            customerData,
            authMethod,
            str
        )
        Bio.trace()
        return try {
            val internalResult = mapInternalResult.result
            val error = mapInternalResult.error
            // A controller error has 3001 prepended to its code before it is reported. Result and
            // error are passed together, so either one may be null.
            if (error != null) {
                error.prependCode("3001")
            }
            callback.onComplete(internalResult, error)
            Unit
        } catch (e: Exception) {
            e.bio()
            null
        }
    }

    companion object {
        private const val fiftyEight = 58
        private const val one = 1
        private const val zero = 0
        private const val two = 2
    }
}
