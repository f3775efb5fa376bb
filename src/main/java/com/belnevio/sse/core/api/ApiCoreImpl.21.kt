package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import kotlinx.coroutines.coroutineScope

internal class ApiCoreImpl : IApiCore {

    /**
     * Upgrades the SDK by resetting its stored state, then initializing and registering again.
     * @param accountGuid String of AccountGUID
     * @param serverKeysMessage ByteArray of ServerKeysMessage
     * @param clientId passed on to initialize
     * @param appId passed on to initialize
     * @param registrationKey passed on to registration, may be null
     *
     * @error 25209:    initialize failed after the reset
     */
    override suspend fun upgrade(
        accountGuid: String?,
        serverKeysMessage: ByteArray?,
        clientId: String?,
        appId: String?,
        registrationKey: String?
    ): InMobileResult<ByteArray?> {

        if (accountGuid == null || (accountGuid.isEmpty())) {
            return InMobileResult.errorResult("MISSING_PARAMETER : ACCOUNT_GUID", "1123",
                "AccountGUID is null or empty during initialize")
        }

        // An empty array is rejected the same as null, so initialize is never reached without key
        // material.
        if (serverKeysMessage == null || serverKeysMessage.isEmpty()) {
            return InMobileResult.errorResult("MISSING_PARAMETER : SERVER_KEYS_MESSAGE", "1124",
                "ServerKeysMessage is null or empty during initialize")
        }

        return coroutineScope {
            try {
                // The flags are cleared before any stored state is touched, so if a later step
                // throws, the core no longer reports being initialized or registered.
                MMECore.getInstance().isInitialized = false
                MMECore.getInstance().isRegistered = false

                with(MMECore.getInstance().storage) {
                    removePlainText("L0D4^32")
                    removePlainText("K9M4b(q")
                    removePlainText("Q@843cU")

                    putString(ColorBoxes.COLORBOX_GREY, "a_registeredState", "false")
                }
                // The registered state is written as "false" before the storage is destroyed, so
                // the removals and the flag go through the live storage first.
                MMECore.getInstance().storage.destroy()
                MMECore.getInstance().crypto.destroyKey("SDK_RSA_KEYS")
            } catch (e: Exception) {
                throw e
            }

            val initResult = initialize(accountGuid, serverKeysMessage, clientId, appId)
            // On failure the initialize error keeps its own code with 25209 put in front, and
            // registration is skipped.
            if (!initResult.isSuccess) {
                return@coroutineScope InMobileResult(
                    false,
                    null,
                    initResult.error?.prependCode("25209")
                )
            }

            return@coroutineScope generateRegistration(
                registrationKey = registrationKey,
                isReset = (registrationKey != null)
            )
        }
    }
}
