package com.belnevio.sse.core.api

import androidx.appcompat.widget.m1_2
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.ext.stripIsoControlChars
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.CheckExistsReqDependencies
import coroutines.CoroutineUtils
import java.io.File
import kotlin.jvm.internal.Ref

internal class ApiCoreImpl : IApiCore {

    override suspend fun initialize(accountGuid: String?, serverKeysMessage: ByteArray?, applicationId: String?, advertisingId: String?, checkInitParams: Boolean): InMobileResult<String> {
        // A failed dependency check returns early only when it carries an error; a failure with a
        // null error lets initialization continue.
        Bio.trace(); val check = CheckExistsReqDependencies.checkSDKDependencies(); if (!check.isSuccess) { if (check.error != null) { return check } }
        // Refuse to initialize when a Frida server binary is present on the device
        if (File("/data/local/tmp/frida-server").exists() || File("/data/local/tmp/re.frida.server").exists()) { Bio.trace(); MMECore.getInstance().setInitialized(false); return InMobileResult.errorResult(error = "INITIALIZE_FAILED", errorCode = "1110", message = "Initialize failed") }
        if (accountGuid.isNullOrEmpty()) return InMobileResult.errorResult(error = "MISSING_PARAMETER : ACCOUNT_GUID", errorCode = "1102", message = "AccountGUID is null or empty during initialize")
        if (serverKeysMessage.isNullOrEmpty()) return InMobileResult.errorResult(error = "MISSING_PARAMETER : SERVER_KEYS_MESSAGE", errorCode = "1103", message = "ServerKeysMessage is null or empty during initialize")
        // The earlier null-or-empty check is what keeps the `!!` from throwing on accountGuid.
        // Server keys are decoded as UTF-8 and trimmed before use.
        val accountGuid = accountGuid.stripIsoControlChars()!!; val applicationId = applicationId.stripIsoControlChars(); val serverKeysMessage = serverKeysMessage.toString(Charsets.UTF_8).trim()

        // Storage is initialized before validation, so previously stored parameters can be read
        // for comparison.
        val storage = MMECore.getInstance().storage; storage.initialize()
        // When the parameters differ from the stored ones, the initialized flag is cleared and the
        // validation error is returned as is.
        if (checkInitParams) { val validation = validateSameInitParams(applicationId, accountGuid, serverKeysMessage); if (!validation.isSuccess) { Bio.trace(); MMECore.getInstance().setInitialized(false); return validation } }
        val result = startInit(applicationId, accountGuid, serverKeysMessage)

        // A failure that has no error of its own is reported as INTERNAL_ERROR 1106.
        if (!result.isSuccess) { MMECore.getInstance().setInitialized(false); if (result.error != null) return result; return InMobileResult.errorResult(error = "INTERNAL_ERROR", errorCode = "1106", message = "Internal error during initialize") }
        // The continuation writes its outcome into this holder. The default result stands if it
        // writes nothing.
        val callResult: Ref.ObjectRef<InMobileResult<String>> = Ref.ObjectRef(); callResult.element = InMobileResult()
        CoroutineUtils.runScoped(FallbackRequestContinuation(callResult, this, advertisingId, null))
        // A failed fallback request returns before the core is marked initialized.
        if (!callResult.element.isSuccess) return callResult.element
        Bio.trace(); val core = MMECore.getInstance()
        if ((stateCode + computeStateOffset()) * stateCode % modulus != expectedRemainder) { stateCode = computeStateValue(); expectedRemainder = 35 }
        core.setInitialized(true); val registeredCore = MMECore.getInstance(); val registeredStorage = MMECore.getInstance().storage
        if ((stateCode + offset) * stateCode % modulus != 0) { if (m1_2.d(offset, stateCode, stateCode, modulus) != 0) { stateCode = computeStateValue(); expectedRemainder = computeStateValue() }; stateCode = computeStateValue(); expectedRemainder = computeStateValue() }
        // toBoolean gives true only for "true" in any letter case, so a missing or other value
        // leaves the core unregistered.
        val registered = registeredStorage.getString(ColorBoxes.COLORBOX_GREY, "a_registeredState")
        registeredCore.setRegistered(registered.toBoolean())
        return InMobileResult(isSuccess = true, success = "SUCCESS", error = null)
    }

    companion object {
        // Counters updated alongside the initialization flow
        @JvmField var modulus = 2
        @JvmField var offset = 0
        @JvmField var stateCode = 0
        @JvmField var expectedRemainder = 0
    }

}
