package com.belnevio.sse.core.api

import android.content.pm.PackageManager
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.models.ServerKeys
import ud.f0

class ApiCoreImpl : IApiCore {
    companion object {
        /**
         * Two error codes split the failures: 1511 when the message cannot be turned into
         * ServerKeys at all, 1512 when it parses but validateKeys rejects it.
         */
        private const val ERROR_INVALID_SERVERKEY_MESSAGE = "1511"
        private const val ERROR_WRONG_SERVERKEY_MESSAGE = "1512"
    }

    // Reads the server keys from the given message, checks them, and then runs the key
    // initialisation on the secure storage.
    private suspend fun handleInit(
        applicationId: String,
        accountGuid: String,
        serverKeyMessage: String
    ): InMobileResult<String> {
        Bio.trace()
        val serverKeys: ServerKeys? = try {
            MMECore.getInstance().serializer.deserialize(serverKeyMessage, ServerKeys::class.java)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: Exception) {
            e.bio()
            null
        }

        if (serverKeys == null) {
            return InMobileResult.errorResult(
                "INTERNAL_ERROR",
                ERROR_INVALID_SERVERKEY_MESSAGE,
                "ServerKeyMessage is invalid"
            )
        } else {
            Bio.trace()
        }

        validateKeys(serverKeys).also {
            if (!it.isSuccess) {
                Bio.trace()
                return InMobileResult.errorResult(
                    "INTERNAL_ERROR",
                    ERROR_WRONG_SERVERKEY_MESSAGE,
                    "ServerKeyMessage is invalid"
                )
            }

            Bio.trace()
        }

        val storage = MMECore.getInstance().storage
        // Storage receives the raw message together with the parsed keys, and only after both
        // parsing and validation have succeeded.
        f0.b {
            storage.initKeys(applicationId, accountGuid, serverKeyMessage, serverKeys)
        }
        Bio.trace()
        return InMobileResult(true)
    }
}
