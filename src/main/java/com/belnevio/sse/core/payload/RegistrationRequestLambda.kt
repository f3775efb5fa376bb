package com.belnevio.sse.core.payload

import android.content.pm.PackageManager
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.api.Entitlements
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.ext.base64Encode
import com.belnevio.sse.ext.bio
import com.belnevio.sse.models.NameValuePair
import com.belnevio.sse.models.Payload
import com.belnevio.sse.models.appobjectdata.CustomLogAppObjData
import com.belnevio.sse.models.appobjectdata.InAuthenticateAppObjData
import com.belnevio.sse.models.appobjectdata.RegistrationAppObjData
import com.belnevio.sse.models.IApplicationObject
import com.belnevio.sse.models.appobjects.ApplicationObject
import com.belnevio.sse.models.appobjects.CustomApplicationObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Builds the registration request portion of the opaque payload (with an optional custom event
 * and the InAuthenticate enrollment) and sends it through [OpaqueObjectImpl].
 */
internal class RegistrationRequestLambda(
    private val capturedExtras: Map<String, String>?,
    private val capturedToken: String?,
    private val capturedCore: IMMECore,
    private val capturedImpl: OpaqueObjectImpl
) {

    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<Payload> {
        val objects = mutableListOf<IApplicationObject>()
        // These kick off immediately on the same scope and are awaited once the key pair is ready.
        val p2pMacDeferred =
            scope.async { P2pMacAddressLookup(capturedCore) }
        val gsfIdDeferred =
            scope.async { SecureStorageReader(capturedCore) }
        val legacyDeviceIdDeferred =
            scope.async { GsfIdLookup(capturedCore) }

        val ids = MMECore.instance.ids
        // Absent cached IDs become null and are dropped by filterNotNull below, so the array keeps
        // this order minus gaps; the resilient ID is always present.
        val deviceIds = listOf(
            ids.get(IDs.Android).idFromCacheOrNull()?.let { NameValuePair("androidID", it) },
            ids.get(IDs.Gsf).idFromCacheOrNull()?.let { NameValuePair("ia_id_3", it) },
            ids.get(IDs.Hardware).idFromCacheOrNull()?.let { NameValuePair("hardwareID", it) },
            ids.get(IDs.Advertising).idFromCacheOrNull()?.let { NameValuePair("ia_id_2", it) },
            ids.get(IDs.Anomaly).idFromCacheOrNull()?.let { NameValuePair("anomaly_id_1", it) },
            NameValuePair("resilientID", ids.get(IDs.Resilient).idFromCache()),
        )

        // The same public key fills both the primary and second-factor fields; the base64 text is
        // the key's standard encoded form from getEncoded.
        val deviceTokenPublicKey = run {
            val deviceKeyPair = MMECore.instance.crypto
                .generateRsaKeyPair("SDK_RSA_KEYS")

            deviceKeyPair.publicKey.encoded.base64Encode()
        }

        // Awaiting here suspends until each lookup started above finishes; a failure in one of
        // them is rethrown by its await.
        val registrationRequest = ApplicationObject(
            type = "registration_request",
            data = RegistrationAppObjData(
                publicSigningKey = deviceTokenPublicKey,
                publicEncryptionKey = deviceTokenPublicKey,
                p2pAddress = p2pMacDeferred.await(),
                accountGUID = gsfIdDeferred.await(),
                broadcastSupported = true,
                supportsRegResponse = true,
                iaId3 = legacyDeviceIdDeferred.await(),
                requireSiglist = true,
                pid = deviceIds.filterNotNull().toTypedArray()
            )
        )

        // Pattern "Z" formats the current instant in the default zone, so the suffix is that
        // zone's current offset, including daylight saving.
        val dateFormat = SimpleDateFormat("Z", Locale.ENGLISH)
        val calendar = Calendar.getInstance()

        // the custom event is added before the registration request
        capturedExtras?.let {
            // the zone suffix comes from formatting the current time with pattern "Z"
            objects += CustomApplicationObject(
                type = "custom_event",
                data = CustomLogAppObjData(
                    occurredAt = SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss'" + dateFormat.format(
                            calendar.time
                        ) + "'", Locale.ENGLISH
                    ).format(
                        calendar.time
                    ),
                    vars = capturedExtras
                )
            )
        }

        // Object order is the custom event, then registration, then enrollment.
        objects += registrationRequest

        // The enrollment goes last and only with the entitlement; a blank token is replaced by the
        // literal "deviceToken".
        if (MMECore.instance.api.hasEntitlement(Entitlements.INAUTHENTICATE))
            objects += ApplicationObject(
                type = "inauthenticate_enrollment",
                data = InAuthenticateAppObjData(deviceToken = capturedToken.orEmpty().ifBlank { "deviceToken" })
            )

        val capturedOpaque = capturedImpl
        var result: InMobileResult<Payload>? = null
        try {
            result = capturedOpaque.generatePayload(application_objects = objects)
        } catch (e: PackageManager.NameNotFoundException) {
            throw e
        } catch (e: Exception) {
            // Logged, then passed on to the caller.
            e.bio()
            throw e
        }
        // Both catch branches rethrow, so the caller sees the original exception.
        return result!!
    }

    companion object {
        @JvmStatic
        fun constantZero() = 0

        @JvmStatic
        fun constantOne() = 1

        @JvmStatic
        fun constantTwo() = 2

        @JvmStatic
        fun constantFiftySix() = 56
    }
}
