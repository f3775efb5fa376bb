/*
 * Builds the SDK's outgoing request payloads and opens, checks and decodes incoming ones. Each
 * generate method wraps its input in one or more typed application objects and hands them to
 * generatePayload, which passes them on to PayloadBuildContinuation. Incoming bytes go through
 * handlePayload in a fixed order: parse the message, decode the header, pick an AES key, decrypt,
 * optionally GZIP-decompress, then call validatePayload, and only then read the body as a
 * Response. Replay settings and the list of seen message ids are kept under COLORBOX_BLACK in
 * MMECore storage, so that state carries over from one call to the next.
 */
package com.belnevio.sse.core.payload

import android.content.pm.PackageManager
import android.os.Build
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.belnevio.FlavorHelper
import com.belnevio.InMobileException
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.api.ApiCoreImpl
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.ext.base64Decode
import com.belnevio.sse.ext.base64Encode
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.sha256
import com.belnevio.sse.ext.toHex
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.models.AndroidMessageDigest
import com.belnevio.sse.models.AndroidMessageDigestContainer
import com.belnevio.sse.models.AntiReplay
import com.belnevio.sse.models.DisabledLogs
import com.belnevio.sse.models.HeaderData
import com.belnevio.sse.models.HeaderDataAntiReplay
import com.belnevio.sse.models.IApplicationObject
import com.belnevio.sse.models.Metadata
import com.belnevio.sse.models.Payload
import com.belnevio.sse.models.Response
import com.belnevio.sse.models.ServerKeys
import com.belnevio.sse.models.UbaData
import com.belnevio.sse.models.appobjectdata.CustomLogAppObjData
import com.belnevio.sse.models.appobjectdata.DeltaAppObjData
import com.belnevio.sse.models.appobjectdata.InAuthenticateAppObjData
import com.belnevio.sse.models.appobjectdata.SigFileAppObjData
import com.belnevio.sse.models.appobjects.AmdApplicationObject
import com.belnevio.sse.models.appobjects.ApplicationObject
import com.belnevio.sse.models.appobjects.CustomApplicationObject
import com.belnevio.sse.models.appobjects.LogsApplicationObject
import com.belnevio.sse.models.appobjects.UbaApplicationObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.spec.SecretKeySpec
import app.telemetry.RotatingRng
import app.telemetry.SplitMixRng
import app.telemetry.StateMixer
import app.telemetry.StringDecryptor
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Stateless implementation of IOpaqueObjectCore; every method fetches MMECore.instance itself
 * instead of holding references in fields.
 */
internal class OpaqueObjectImpl : IOpaqueObjectCore {

    /**
     * Builds a single android_message_digest object holding the package name, its version code and
     * a SHA-256 hex list for the installed APK at sourceDir. The method fails only when no version
     * can be read; a missing hash just shortens the list.
     */
    internal fun generateAndroidMessageDigestAppObj(): InMobileResult<IApplicationObject> {
        val mec = MMECore.instance
        val context = mec.appContext
        val packageName = context.packageName
        // The accessor is looked up reflectively through encoded class and method names.
        val accessorClass = Class.forName(
            StringDecryptor.decryptPair(
                "",
                (RotatingRng.nextInt() xor 0x373f9250).toChar(),
                (RotatingRng.nextInt() xor 0x373f923a).toChar()
            )
        )
        // The method name comes from three decoded characters and is later resolved as a public
        // no-argument method of the looked-up class.
        val accessorMethodName = StringDecryptor.decryptTriple(
            "",
            (StateMixer.nextInt() xor 0x10b13243).toChar(),
            (StateMixer.nextInt() xor 0x10b13264).toChar(),
            (SplitMixRng.nextInt() xor 0x7c6a69e4).toChar()
        )
        // getMethod throws NoSuchMethodException if the name does not resolve; this line is
        // outside the try below, so that exception reaches the caller.
        val accessorMethod = accessorClass.getMethod(accessorMethodName)
        // Stays null if the version lookup fails, which the check below turns into an error
        // result.
        var packVersion: String? = null
        // NameNotFoundException is swallowed silently, while any other failure is logged through
        // bio; either way packVersion stays null.
        try {
            val packageManager = try {
                // The method is invoked on the context, and its return value is cast to
                // PackageManager after the try expression.
                accessorMethod.invoke(context)
            } catch (e: InvocationTargetException) {
                // Rethrows the real exception raised inside the invoked method, so a
                // NameNotFoundException reaches its own catch below instead of being logged as a
                // generic failure.
                throw e.cause!!
            } as PackageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // From API 28 the 64-bit longVersionCode is used, for example 10000000042; older
            // releases only expose the int versionCode.
            packVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                packageInfo.longVersionCode.toString()
            else packageInfo.versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {}
        catch (e: Exception) {
            e.bio()
        }
        // A missing or empty version aborts the whole digest with error 25294 before any file
        // hashing is done.
        if (packVersion.isNullOrEmpty()) {
            return InMobileResult.errorResult("ERROR_GENERATING_OBJECT", "25294", "Failed to parse collection payload")
        }
        // Null here, whether from a failure or a null field, skips hashing, and the record then
        // carries an empty sha256s list.
        val sourceDir = try {
            context.applicationContext.applicationInfo.sourceDir
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: Exception) {
            e.bio()
            null
        }
        var sha256: String? = null
        if (sourceDir != null) {
            try {
                val file = File(sourceDir)
                // The whole APK is read into memory before hashing. A file that does not exist
                // yields an empty string, which still ends up as one list entry.
                sha256 = if (!file.exists()) "" else file.readBytes().sha256().toHex()
            } catch (e: PackageManager.NameNotFoundException) {}
            catch (e: Exception) {
                e.bio()
            }
        }


        // sha256 stays null when sourceDir was null or when reading or hashing threw, giving an
        // empty list.
        val amdRecord = AndroidMessageDigest(
            package_name = packageName,
            package_version = packVersion,
            sha256s = if (sha256 != null) listOf(sha256) else emptyList()
        )

        val application_object = AmdApplicationObject(
            type = "android_message_digest",
            data = AndroidMessageDigestContainer(
                android_message_digest = listOf(amdRecord)
            )
        )

        // Any exception not caught above propagates out of this method, which matters to the async
        // caller in generateLogPayload.
        return InMobileResult(true, application_object)
    }

    /**
     * Delegates to RegistrationRequestLambda, which runs inside the scope opened here, so the
     * suspend call returns only after the work started in that scope is done.
     */
    override suspend fun generateRegistrationPayload(
        customLog: Map<String, String>?, deviceToken: String?
    ): InMobileResult<Payload> {
        val mec = MMECore.instance
        return coroutineScope {
            RegistrationRequestLambda(customLog, deviceToken, mec, this@OpaqueObjectImpl)(this)
        }
    }

    /**
     * Sends a bare unregister object with no data, transaction id or events.
     */
    override suspend fun generateUnregisterPayload(): InMobileResult<Payload> {
        return generatePayload(
            application_object = ApplicationObject(type = "unregister")
        )
    }

    // region GZIP Compression
    /**
     * Compress data using GZIP. If there is an issue with compression it will
     * return a InMobileResult with success value of false and error containing details
     * @param[data] The data to compress
     * @return [InMobileResult] containing the compressed bytes
     */
    internal fun gzipCompress(data: ByteArray): InMobileResult<ByteArray> {
        // Any failure while writing is logged, and the method then falls through to the 8003 error
        // result.
        try {
            // The inner use closes the GZIP stream before toByteArray is read; closing writes the
            // final block and trailer, and without it the output would be truncated.
            ByteArrayOutputStream().use { byteOutputStream ->
                GZIPOutputStream(byteOutputStream).use { gzipOutputStream ->
                    gzipOutputStream.write(data, 0, data.size)
                }
                val compressedData = byteOutputStream.toByteArray()
                return InMobileResult(true, compressedData)
            }
        } catch (ex: Exception) {
            Bio.e("GZIP_COMPRESS_ERROR", ex)
        }
        return InMobileResult(
            error = InMobileException(
                "ERROR_GENERATING_OBJECT",
                "8003",
                "Failed to generate payload"
            )
        )
    }

    /**
     * Decompress data using GZIP. If there is an issue with decompression it will
     * return a InMobileResult with success value of false and error containing details
     * @param[compressedData] The compressed byte array
     * @return [InMobileResult] containing the original data
     */
    private fun gzipDecompress(compressedData: ByteArray): InMobileResult<ByteArray> {
        // Corrupt or non-GZIP input throws an IOException here, which becomes error 8004.
        try {
            ByteArrayOutputStream().use { byteArrayOutputStream ->
                GZIPInputStream(compressedData.inputStream()).use { gzipInputStream ->
                    val buffer = ByteArray(1024)
                    var len: Int
                    // Copies the data in 1024-byte chunks until read returns -1; a 3000-byte
                    // result, for example, takes three reads of 1024, 1024 and 952 bytes.
                    while (gzipInputStream.read(buffer).also { len = it } != -1) byteArrayOutputStream.write(
                        buffer,
                        0,
                        len
                    )
                }
                return InMobileResult(true, byteArrayOutputStream.toByteArray())
            }
        } catch (ex: Exception) {
            Bio.e("GZIP_DECOMPRESS_ERROR", ex)
        }
        return InMobileResult(
            error = InMobileException(
                "INVALID_OPAQUE_OBJECT",
                "8004",
                "Failed to handle payload"
            )
        )
    }
    // endregion GZIP Compression

    internal suspend fun generateMetadata(
        transactionId: String?,
        instructionSetImpact: DisabledLogs?,
        events: List<String>?
    ): Metadata {
        // Wraps MetadataBuilder.build in its own coroutine scope so that any child work it starts
        // completes before the metadata is returned.
        return coroutineScope {
            MetadataBuilder(transactionId, instructionSetImpact, events).build(this)
        }
    }

    /**
     * Single entry point for every outgoing payload; the singular and list forms of the
     * application objects may be combined or left null.
     */
    internal suspend fun generatePayload(
        application_object: IApplicationObject? = null,
        application_objects: List<IApplicationObject>? = null,
        transactionId: String? = null,
        instructionSetImpact: DisabledLogs? = null,
        events: List<String>? = null
    ): InMobileResult<Payload> {
        val mec = MMECore.instance
        return coroutineScope {
            // Parameter names change at this boundary: transactionId becomes randomSuffix,
            // instructionSetImpact becomes logs and events becomes names.
            PayloadBuildContinuation(
                appObject = application_object,
                extraObjects = application_objects,
                impl = this@OpaqueObjectImpl,
                randomSuffix = transactionId,
                logs = instructionSetImpact,
                names = events,
                core = mec
            ).run { build() }
        }
    }

    /**
     * Checks the header's anti-replay fields and records the message id; any unexpected exception,
     * such as a messageId without a dot or an unparsable time, becomes error 8008.
     */
    private suspend fun runReplayDetection(h: HeaderDataAntiReplay): InMobileResult<Boolean> {
        val mec = MMECore.instance
        try {
            val typeToken = object : TypeToken<ArrayDeque<AntiReplay>>() {}.type
            // Expects the form version.id, for example "3.abc" gives version 3 and id "abc"; a
            // non-numeric version throws NumberFormatException.
            val messageIdParts = h.messageId.split(".")
            val messageVersion = messageIdParts[0].toInt()
            val messageId = messageIdParts[1]
            if (messageVersion < 0) {
                return InMobileResult(
                    error = InMobileException("INVALID_OPAQUE_OBJECT", "8005", "Message version outdated")
                )
            }
            // The default window is 43200000 ms, which is 12 hours; a stored value that is not a
            // number throws and ends in 8008.
            val threshold = mec.storage.getString(ColorBoxes.COLORBOX_BLACK, "replayDetectionThreshold")
                ?.toInt() ?: 43200000
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("UTC")
            // The time must be UTC in ISO form, for example 2024-01-01T00:00:00Z; a null parse
            // result gives 0, which is always older than the window.
            val messageTs = format.parse(h.time)?.time ?: 0L
            val now = System.currentTimeMillis()
            // With the default window, a message stamped 12 hours or more before now is rejected
            // as expired.
            if (now - messageTs >= threshold) {
                return InMobileResult(
                    error = InMobileException("INVALID_OPAQUE_OBJECT", "8006", "Message expired")
                )
            }
            // The list is stored serialized; when nothing is stored yet, no ids are seen and the
            // new id becomes the only entry.
            val storedReplays = mec.storage.getString(ColorBoxes.COLORBOX_BLACK, "replayDetectionList")?.let {
                mec.serializer.deserialize(it, typeToken) as ArrayDeque<AntiReplay>
            } ?: emptyList()
            // An id seen earlier and still inside the window is rejected, even if its timestamp
            // differs.
            for (replay in storedReplays) {
                if (replay.messageId == messageId) {
                    return InMobileResult(
                        error = InMobileException("INVALID_OPAQUE_OBJECT", "8007", "Duplicate message ID")
                    )
                }
            }
            // Expired entries sit at the head of the list and are dropped.
            val updatedReplays = storedReplays.dropWhile { now - it.messageTs >= threshold }.toMutableList()
            // New entries go to the tail. The dropWhile above only removes expired entries from
            // the head, so pruning relies on entries being in time order.
            updatedReplays.add(AntiReplay(messageId, messageTs))
            val serialized = mec.serializer.serialize(updatedReplays, typeToken)
            // The list is written back before the caller verifies the signature, so the id stays
            // recorded even if a later check fails.
            mec.storage.putString(ColorBoxes.COLORBOX_BLACK, "replayDetectionList", serialized)
        } catch (e: Exception) {
            return InMobileResult(
                error = InMobileException("INVALID_OPAQUE_OBJECT", "8008", "Invalid payload")
            )
        }
        return InMobileResult(true, true)
    }

    /**
     * Builds a 16-character alphanumeric string from SecureRandom bytes.
     */
    internal fun getRandomString() : String {
        val characterPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val idBytes = ByteArray(16)
        SecureRandom().nextBytes(idBytes)

        // Each byte is masked with 61, the pool size minus one, so the index always stays within
        // 0..61; for example a byte of -1 gives 61, which is '9'.
        val idChars = (0 until idBytes.size)
            .map { characterPool[(idBytes[it].toInt() and (characterPool.size - 1))] }

        // Return the random id as a string.
        return idChars.joinToString(separator = "")
    }

    /**
     * body is parsed as a ServerKeys message to obtain the signing public key, and sharedSecret is
     * the data whose SHA-256 must match the header's bodyMd.
     */
    private suspend fun validatePayload(
        body: String,
        sharedSecret: ByteArray,
        header: HeaderData,
        response: Payload
    ): InMobileResult<Boolean> {
        // This parsing and base64 decoding happen outside the try, so their exceptions reach the
        // caller instead of becoming an error result here.
        val signingPubKey = (MMECore.instance.serializer.deserialize(body, ServerKeys::class.java) as ServerKeys)
            .signingPubKey.base64Decode()
        // The signature is checked over the UTF-8 bytes of the header's digest string, not over
        // the body.
        val digest = response.header.digest.toByteArray(Charsets.UTF_8)
        val signature = response.integrity.signature.base64Decode()
        try {
            val replayDetectionStatus = MMECore.instance.storage
                .getString(ColorBoxes.COLORBOX_BLACK, "replayDetectionStatus")
            // Replay detection is on unless the stored status is present and different from
            // "enable"; a blank or missing value counts as enabled.
            val status = if (replayDetectionStatus.isNullOrBlank()) "enable" else replayDetectionStatus
            // Broadcast messages skip replay detection, since their ids are not tracked per
            // device.
            if (status == "enable" && !header.headerDataCrypto.broadcastMessage) {
                val replayResult = runReplayDetection(header.headerDataAntiReplay)
                if (!replayResult.isSuccess) {
                    Bio.e("REPLAY_DETECTION_ERROR", replayResult)
                    return replayResult
                }
            }
            // Order matters: replay, then signature, then body digest. The first failure returns,
            // and its code (8001 or 8002) tells which check failed.
            if (!MMECore.instance.crypto.verifyOpaqueObjectSignature(signingPubKey, digest, signature)) {
                throw InMobileException("INVALID_OPAQUE_OBJECT", "8001", "Invalid payload")
            }
            // Compares base64 of the SHA-256 of the given bytes with bodyMd; any single changed
            // byte in the body makes this fail.
            if (header.headerDataCrypto.bodyMd != sharedSecret.sha256().base64Encode()) {
                throw InMobileException("INVALID_OPAQUE_OBJECT", "8002", "Invalid payload")
            }
        } catch (e: InMobileException) {
            Bio.e("PAYLOAD_VALIDATION_ERROR", e)
            return InMobileResult(error = e)
        }
        return InMobileResult(true, true)
    }

    /**
     * Acknowledges an authentication message with the given confirmation id and response; eventId
     * and priority may be null.
     */
    override suspend fun generateCustomerResponsePayload(
        confirmationId: String,
        response: String,
        eventId: String?,
        priority: String?
    ): InMobileResult<Payload> {
        val obj = ApplicationObject(type = "acknowledge_inauthenticate_message",
            data = InAuthenticateAppObjData(
                confirmationId = confirmationId,
                response = response,
                priority = priority,
                eventId = eventId))
        // Non-NameNotFound exceptions are logged through bio and then rethrown; no failure is
        // turned into a result here.
        val result: InMobileResult<Payload>? = try {
            generatePayload(application_object = obj)
        } catch (e: PackageManager.NameNotFoundException) {
            throw e
        } catch (e: Exception) {
            e.bio()
            throw e
        }
        return result!!
    }

    /**
     * Each requested name, matched or not, yields one request_delta object, and all of them share
     * the same from and to versions.
     */
    override suspend fun generateDeltaRequestPayload(
        requestList: List<String>,
        fromVersion: String?,
        toVersion: String?
    ): InMobileResult<Payload> {
        var deltas: MutableList<IApplicationObject> = mutableListOf()
        for (sf in requestList) {
            val sig = when (sf) {
                "", "malware" -> "MalwareSigfile"
                "root", "" -> "root"
                "LOG_CONFIG" -> "log_config"
                else -> ""
            }
            val delta = DeltaAppObjData(
                type = sig,
                fromVersion = fromVersion,
                toVersion = toVersion
            )
            val item = ApplicationObject(
                type = "request_delta",
                data = delta
            )
            deltas.add(item)
        }
        return generatePayload(application_objects = deltas)
    }

    /**
     * Unknown names are dropped. Both MW_SIG and malware map to malware, so duplicates can appear.
     */
    override suspend fun generateListRequestPayload(requestList: List<String>, version: String?): InMobileResult<Payload> {
        val sigFiles = requestList.map { sf ->
            when (sf) {
                "MW_SIG" -> "malware"
                "root", "ROOT_SIG" -> "root"
                "LOG_CONFIG" -> "log_config"
                "malware" -> "malware"
                else -> null
            }
        }.filterNotNull()
        // The version is attached only when exactly one name was requested, counted before
        // filtering; for example ["MW_SIG", "foo"] gives one malware request with a null version.
        val signatures = sigFiles.map { sf ->
            ApplicationObject(
                type = "request",
                data = SigFileAppObjData(
                    type = sf,
                    version = if (requestList.size == 1) version else null
                )
            )
        }

        return generatePayload(application_objects = signatures)
    }

    /**
     * Builds a log upload made of an optional custom_event object, the collected snapshot logs
     * and, if asked, the APK digest object, then sends them with the event names.
     */
    override suspend fun generateLogPayload(
        snapshots: List<Snapshots>,
        includeAndroidMessageDigest: Boolean,
        customLog: Map<String, String>?,
        transactionId: String?,
        instructionSetImpact: DisabledLogs?
    ): InMobileResult<Payload> {
        // Objects are added in a fixed order: custom event, logs, digest.
        var application_objects = mutableListOf<IApplicationObject>()
        var amdDeferred: Deferred<InMobileResult<IApplicationObject>>? = null
        val startTs: Long = System.currentTimeMillis()
        if (includeAndroidMessageDigest) {
            // coroutineScope returns only after its async child finishes, so the digest is fully
            // built before snapshot collection starts and the later await returns at once.
            coroutineScope {
                amdDeferred = async { generateAndroidMessageDigestAppObj() }
            }
        }
        // A failed snapshot result with a null result makes the !! below throw.
        val log_results = generateSnapshots(snapshots)
        val calendar = Calendar.getInstance()
        val zoneOffset = SimpleDateFormat("", Locale.ENGLISH).format(calendar.timeZone.rawOffset)
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" + "'" + zoneOffset + "'", Locale.ENGLISH)

        // One timestamp is shared by the custom event's occurredAt and the logs' checkedAt.
        val timestamp = sdf.format(calendar.time)

        val endTs: Long = System.currentTimeMillis()
        // Elapsed time of the digest and snapshot steps in seconds, for example 1500 ms gives 1.5.
        val secondsPassed: Float = (endTs - startTs) / 1000f

        customLog?.let { data ->
            application_objects.add(
                CustomApplicationObject(
                    type = "custom_event",
                    data = CustomLogAppObjData(
                        occurredAt = timestamp,
                        vars = data
                    )
                )
            )
        }
        val logs = LogsApplicationObject(
            data = log_results.result!!,
            transactionId = transactionId,
            checkedAt = timestamp,
            iaId3 = MMECore.instance.ids.get(IDs.Gsf).idFromCacheOrNull(),
            logCollectionTime = secondsPassed
        )
        application_objects.add(logs)

        // Event names follow the snapshot order, with android_message_digest appended last when it
        // is included.
        val events = snapshots.map { it.clientLogName }.toMutableList()
        if (includeAndroidMessageDigest) {
            events.add("android_message_digest")
            val amdResult = amdDeferred!!.await()
            // A failed digest aborts the whole log payload even though the logs were already
            // collected.
            if (!amdResult.isSuccess) {
                return InMobileResult(false, error = amdResult.error)
            }
            application_objects.add(amdResult.result!!)
        }

        return generatePayload(application_objects = application_objects, transactionId = transactionId, instructionSetImpact = instructionSetImpact, events = events)
    }

    /**
     * Asks the server for pending customer messages; the object has no data.
     */
    override suspend fun generatePendingMessagesRequest(): InMobileResult<Payload> {
        val obj = ApplicationObject(type = "customer_messages_get")
        val result: InMobileResult<Payload>? = try {
            generatePayload(application_object = obj)
        } catch (e: PackageManager.NameNotFoundException) {
            throw e
        } catch (e: Exception) {
            e.bio()
            throw e
        }
        return result!!
    }

    /**
     * Passes the snapshots through FlavorHelper.handleDisclosures and collects the result inside a
     * scope, so the returned map is complete.
     */
    internal suspend fun generateSnapshots(snapshots: List<Snapshots>): InMobileResult<Map<String, ModelListWrapper<*>>> {
        val moments = FlavorHelper.handleDisclosures(snapshots)
        return coroutineScope {
            PayloadCollectionCoroutine(
                moments
            ).invoke(this)
        }
    }

    override suspend fun generateUbaPayload(payload: String): InMobileResult<Payload> {

        // Gson's JsonParser throws JsonSyntaxException on malformed input, and this method does
        // not catch it.
        val parsedPayload = JsonParser.parseString(payload)
        val uba = UbaData(payload = parsedPayload)
        return generatePayload(application_objects = listOf(UbaApplicationObject(
            type = "",
            data = uba
        )))
    }

    /**
     * A null token is replaced by the literal text "deviceToken" rather than being omitted.
     */
    override suspend fun generateUpdateDeviceTokenPayload(deviceToken: String?): InMobileResult<Payload> {
        val obj = ApplicationObject(
            type = "update_inauthenticate_enrollment",
            data = InAuthenticateAppObjData(
                deviceToken = deviceToken ?: "deviceToken"
            )
        )
        val result: InMobileResult<Payload>? = try {
            generatePayload(application_object = obj)
        } catch (e: PackageManager.NameNotFoundException) {
            throw e
        } catch (e: Exception) {
            e.bio()
            throw e
        }
        return result!!
    }

    /**
     * Opens an incoming opaque object; any unexpected exception in the steps becomes error 8010.
     */
    override suspend fun handlePayload(opaqueObject: ByteArray): InMobileResult<Response> {
        val mec = MMECore.instance
        val str = opaqueObject.toString(Charsets.UTF_8)
        // This cheap text check rejects bodies that cannot be encrypted messages; the raw text is
        // echoed in error 8000.
        if(!str.contains("encryptedBody")) {
            return InMobileResult(error = InMobileException(
                "INVALID_OPAQUE_OBJECT",
                "8000",
                "Invalid response: $str"
            ))
        }

        try {
            // The header's data field is base64-encoded JSON that carries the crypto and
            // anti-replay fields.
            val msg = mec.serializer.deserialize(str, Payload::class.java) as Payload
            val headerJsonString = msg.header.data.base64Decode().toString(Charsets.UTF_8)
            val headerData = mec.serializer.deserialize(headerJsonString, HeaderData::class.java) as HeaderData
            // The stored server-keys message; if it is absent, the !! throws and the call ends in
            // 8010.
            val sharedSecret = MMECore.instance.storage.getPlainText(ApiCoreImpl.PREF_SERVER_KEYS_MSG)!!

            // Broadcast messages carry a stored key; otherwise the wrapped key is unwrapped with the SDK RSA key.
            var forDecrypt: ByteArray? =
                if (headerData.headerDataCrypto.broadcastMessage && headerData.headerDataCrypto.broadcastKey != null) {
                    // The stored value is UTF-8 base64 text that decodes to the raw AES key; a
                    // missing entry falls back to the wrapped key.
                    mec.storage.getBytes(ColorBoxes.COLORBOX_BLACK, headerData.headerDataCrypto.broadcastKey)
                        ?.let { it.toString(Charsets.UTF_8).base64Decode() }
                } else null
            if (forDecrypt == null) {
                // Without either a broadcast key or a wrapped key there is nothing to decrypt
                // with, so error 8009 is returned.
                if (headerData.headerDataCrypto.wrappedSymEnckey == null) {
                    return InMobileResult.errorResult("INVALID_OPAQUE_OBJECT", "8009", "Invalid response - missing key")
                }
                // The SDK key pair is obtained under the SDK_RSA_KEYS alias, and its private key
                // unwraps the symmetric key.
                val rsaKeyPair = mec.crypto.generateRsaKeyPair("SDK_RSA_KEYS")
                forDecrypt = mec.crypto.decryptRsa(
                    rsaKeyPair.privateKey,
                    headerData.headerDataCrypto.wrappedSymEnckey.base64Decode()
                )
            }
            // The whole byte array becomes the AES key, so its length (16, 24 or 32 bytes) sets
            // the key size.
            val secretKey = SecretKeySpec(forDecrypt, 0, forDecrypt.size, "AES")
            val iv = headerData.headerDataCrypto.iv.base64Decode()
            var decrypted = MMECore.instance.crypto.decryptAes(secretKey, iv, msg.encryptedBody.base64Decode())
            //***** Decompress *****//
            val gzip = msg.header.gzip
            // Decompression must happen before validation, because the body digest check works on
            // the plain bytes.
            if (gzip) {
                val res = gzipDecompress(decrypted)
                // The error is returned only when decompression failed and gave no data.
                if (!res.isSuccess && res.result == null) return InMobileResult(error = res.error)
                decrypted = res.result!!
            }
            // Whether the server sent GZIP is stored under COLORBOX_GREY before validation, so it
            // is recorded even for messages that later fail the checks.
            mec.storage.putString(ColorBoxes.COLORBOX_GREY, "gzipSupport", gzip.toString())

            // The stored server-keys text goes in as body and the decrypted bytes go in as the
            // hashed data.
            val validation = validatePayload(sharedSecret, decrypted, headerData, msg)
            if (!validation.isSuccess && validation.error != null) {
                return InMobileResult(error = validation.error)
            }
            // response
            val response = mec.serializer.deserialize(decrypted.toString(Charsets.UTF_8), Response::class.java) as Response
            return InMobileResult(true, response)
        } catch (ex: Exception) {
            Bio.e("Handle payload error", ex)
            return InMobileResult(error = InMobileException(
                    "INVALID_OPAQUE_OBJECT",
                    "8010",
                    "Invalid payload"
                ))
        }
    }

    companion object
}
