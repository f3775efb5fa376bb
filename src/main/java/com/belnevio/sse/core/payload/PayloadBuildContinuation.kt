/*
 * Assembles a Payload: application objects plus metadata are serialized into one body, optionally
 * gzipped, AES-encrypted, and described by a header that is hashed and signed with an RSA key
 * pair. Because build is a CoroutineScope extension, independent parts start with async and are
 * awaited only when HeaderDataCrypto, PayloadHeader or Payload need their values. Inputs come from
 * the injected core (serializer, storage, crypto) and from the global MMECore.instance
 * (entitlement, device ids, key pair). The only early exit is a failed gzip step.
 */
package com.belnevio.sse.core.payload

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.api.Entitlements
import com.belnevio.sse.core.crypto.ICrypto
import com.belnevio.sse.core.ids.IDeviceIdRepository
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.ext.base64Encode
import com.belnevio.sse.ext.sha256
import com.belnevio.sse.models.DisabledLogs
import com.belnevio.sse.models.HeaderData
import com.belnevio.sse.models.HeaderDataAntiReplay
import com.belnevio.sse.models.HeaderDataCrypto
import com.belnevio.sse.models.IApplicationObject
import com.belnevio.sse.models.OpaqueObject
import com.belnevio.sse.models.Payload
import com.belnevio.sse.models.PayloadHeader
import com.belnevio.sse.models.PayloadIntegrity
import com.belnevio.sse.models.appobjectdata.GdisAppObjData
import com.belnevio.sse.models.appobjects.GdisApplicationObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import javax.crypto.SecretKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Builds the encrypted and signed [Payload] from the application objects and metadata.
 */
internal class PayloadBuildContinuation(
    private val appObject: IApplicationObject?,
    private val extraObjects: List<IApplicationObject>?,
    private val impl: OpaqueObjectImpl,
    private val randomSuffix: String?,
    private val logs: DisabledLogs?,
    private val names: List<String>?,
    private val core: IMMECore,
) {
    /** Runs inside a [CoroutineScope]; independent parts are computed with [async]. */
    suspend fun CoroutineScope.build(): InMobileResult<Payload> {
        // Objects are added in this order: appObject, then extraObjects, then the gdis object;
        // null or empty inputs are skipped, so the list can stay empty.
        var opaqueObjects: MutableList<IApplicationObject> = ArrayList<IApplicationObject>()
        if (this@PayloadBuildContinuation.appObject != null) {
            opaqueObjects.add(this@PayloadBuildContinuation.appObject)
        }
        if (this@PayloadBuildContinuation.extraObjects != null && !this@PayloadBuildContinuation.extraObjects.isEmpty()) {
            opaqueObjects.addAll(extraObjects)
        }
        // Only when the GDIS entitlement is granted is a gdis object added, holding what
        // idFromCacheOrNull returns for the Drm and Gdis ids; either may be null.
        val entitlementsCheck: Boolean =
            MMECore.instance.api.hasEntitlement(Entitlements.GDIS, false)
        if (entitlementsCheck) {
            val activeIDs1: IDeviceIdRepository = MMECore.instance.ids
            val gdisApplicationObject: GdisApplicationObject = GdisApplicationObject(
                "gdis", GdisAppObjData(
                    activeIDs1.get(IDs.Drm).idFromCacheOrNull(),
                    activeIDs1.get(IDs.Gdis).idFromCacheOrNull()
                )
            )
            opaqueObjects.add(gdisApplicationObject)
        }
        val metadata1 = this@PayloadBuildContinuation.impl.generateMetadata(
            this@PayloadBuildContinuation.randomSuffix,
            this@PayloadBuildContinuation.logs,
            this@PayloadBuildContinuation.names
        )
        val opaqueObject: OpaqueObject = OpaqueObject(objs = opaqueObjects, metadata = metadata1)
        // This serialized text is the single body that is hashed, optionally compressed and
        // encrypted below.
        val opaqueObjectString: String =
            this@PayloadBuildContinuation.core.serializer
                .serialize(opaqueObject, OpaqueObject::class.java)
        var opaqueObjectStringBytes: ByteArray = opaqueObjectString.toByteArray(Charsets.UTF_8)
        // Started with the uncompressed bytes, before the optional gzip step
        val opaqueObjectBytesTask =
            Sha256Base64Lambda(opaqueObjectStringBytes)
        // Its result becomes the last field of HeaderDataCrypto, so the header reflects the body
        // as it was before compression.
        val opaqueObjectDeferred: Deferred<String> = async { opaqueObjectBytesTask(this) }
        val gzipSupport: String? = this@PayloadBuildContinuation.core.storage.getString(
            ColorBoxes.COLORBOX_GREY,
            "gzipSupport"
        )
        // String?.toBoolean() is true only for "true" in any letter case; a missing key (null) or
        // any other text disables compression.
        var gzipSupport_: Boolean = gzipSupport.toBoolean()
        if (gzipSupport_) {
            val gzipSupportGZip =
                this@PayloadBuildContinuation.impl.gzipCompress(opaqueObjectStringBytes)
            // The build stops only when gzip both reports failure and gives no result; the same
            // flag is later stored in PayloadHeader.
            if (!gzipSupportGZip.isSuccess && gzipSupportGZip.result == null) {
                return InMobileResult(
                    error = gzipSupportGZip.error
                )
            }
            opaqueObjectStringBytes = gzipSupportGZip.result!!
        }
        val activeCrypto: ICrypto = this@PayloadBuildContinuation.core.crypto
        // Encryption takes the possibly compressed bytes; the returned object feeds both base64
        // tasks below and supplies the aesKey that gets wrapped.
        val activeEncryptedData =
            activeCrypto.encryptAes(opaqueObjectStringBytes)
        val lambdaAesKeyBase64 =
            IvBase64Lambda(activeEncryptedData)
        // The deferred named aesKeyBase64 holds IvBase64Lambda's output and ends up as
        // encryptedMetadataValue, while aesIvBase64 holds EncryptedDataBase64Lambda's output and
        // becomes the Payload body.
        val aesKeyBase64: Deferred<String> = async { lambdaAesKeyBase64(this) }
        val lambdaEncryptedDataBase64 =
            EncryptedDataBase64Lambda(activeEncryptedData)
        val aesIvBase64: Deferred<String> = async { lambdaEncryptedDataBase64(this) }
        val encryptedKey: SecretKey = activeEncryptedData.aesKey
        val secretKeyTask =
            PublicKeyLoader(this@PayloadBuildContinuation.core)
        val secretKeyBase64: Deferred<ByteArray> = async { secretKeyTask(this) }
        val sdkKeyHashTask =
            SdkKeyHashLambda(this@PayloadBuildContinuation.core)
        val sdkKeyHashBase64: Deferred<String> = async { sdkKeyHashTask(this) }
        // The wrapper receives PublicKeyLoader's Deferred without awaiting it, plus the AES key,
        // so loading and wrapping can overlap with the header work.
        val aesKeyRsaWrapper =
            AesKeyRsaWrapper(
                this@PayloadBuildContinuation.core,
                secretKeyBase64,
                encryptedKey
            )
        val aesKeyRsaWrapperAsync: Deferred<String> = async { aesKeyRsaWrapper(this) }
        // Anti-replay data pairs a salt of "0." followed by getRandomString() with the current
        // time.
        val randomHeaderSalt: String =
            "0." + this@PayloadBuildContinuation.impl.getRandomString()
        val timeStampSalt: SimpleDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            Locale.ENGLISH
        )
        // The pattern prints a literal Z rather than the real zone, so the formatter must be set
        // to UTC or local time would be labelled as UTC.
        timeStampSalt.timeZone = TimeZone.getTimeZone("UTC")
        val now: String = timeStampSalt.format(Date())
        val headerDataAntiReplay = HeaderDataAntiReplay(randomHeaderSalt, now)
        // The public half goes into the header as base64 of its encoded form; the private half
        // signs the header hash below.
        val generateRsaKeyPair = MMECore.instance
            .crypto.generateRsaKeyPair("SDK_RSA_KEYS")
        val encodedPublicKey =
            generateRsaKeyPair.publicKey.encoded
        val publicKeyExchangeValue = encodedPublicKey.base64Encode()
        val sdkKeyHashes = arrayOf("")
        // All awaits follow the launches, so waiting overlaps with the async work; sdkKeyHashes is
        // a one-element array holding the SDK key hash result.
        sdkKeyHashes[0] = sdkKeyHashBase64.await()
        val aesKeyRsa = aesKeyRsaWrapperAsync.await()
        val encryptedMetadataValue = aesKeyBase64.await()
        val opaqueObjectValue: String = opaqueObjectDeferred.await()
        val headerDataCrypto =
            HeaderDataCrypto(
                sdkKeyHashes, publicKeyExchangeValue, aesKeyRsa, encryptedMetadataValue,
                opaqueObjectValue
            )
        val headerData = HeaderData(headerDataAntiReplay, headerDataCrypto)
        // The header is serialized once, and the same UTF-8 bytes go to HeaderSignTask and to the
        // local SHA-256, so both describe identical text.
        val headerDataHash =
            core.serializer
                .serialize(headerData, HeaderData::class.java)
        val lambdaHeaderDataHash =
            HeaderSignTask(headerDataHash.toByteArray(Charsets.UTF_8))
        val headerDataDeferred: Deferred<String> = async { lambdaHeaderDataHash(this) }
        val headerByteHash: String =
            headerDataHash.toByteArray(Charsets.UTF_8).sha256().base64Encode()
        // The signature covers the UTF-8 bytes of the base64 hash string, not the raw digest: a
        // 32-byte SHA-256 becomes a 44-character string, and those 44 bytes are signed.
        val headerSignature: ByteArray = core.crypto.signWithRsa(
            generateRsaKeyPair.privateKey,
            headerByteHash.toByteArray(Charsets.UTF_8)
        )
        val hashedSignature: String = headerSignature.base64Encode()
        // PayloadHeader holds HeaderSignTask's result, the base64 header hash and the gzip flag;
        // the RSA signature goes separately into PayloadIntegrity.
        val payloadHeader = PayloadHeader(
            headerDataDeferred.await(),
            headerByteHash,
            gzipSupport_,
        )
        val payloadIntegrity = PayloadIntegrity(
            hashedSignature
        )
        // The encrypted body is the last thing awaited, just before the result is returned.
        return InMobileResult(
            true,
            Payload(
                aesIvBase64.await(),
                payloadHeader,
                payloadIntegrity
            )
        )
    }
}
