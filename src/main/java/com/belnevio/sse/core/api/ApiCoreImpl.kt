/*
 * Implements the SDK's core API calls on top of the shared MMECore singleton: each public method
 * checks initialization, registration and stored entitlements, then hands the work to the opaque
 * object core or to a helper lambda run in a child coroutine scope, and serializes any resulting
 * Payload to JSON bytes. initialize has to succeed before most calls: it verifies the server keys,
 * runs key setup on secure storage and sets MMECore.isInitialized. handlePayload stores what the
 * server sends (signature lists, versions, entitlements, disabled logs, broadcast keys) and marks
 * the device registered, and many other methods later read those values back from storage.
 * Unregistration and upgrade remove the stored init parameters, destroy storage and the RSA key.
 * Companion counters are compared and reassigned along the way.
 */
package com.belnevio.sse.core.api

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.widget.GuardCheck
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.DeviceAccessBiometricsCallback
import com.belnevio.FlavorHelper
import com.belnevio.InAuthenticateMessage
import com.belnevio.MMEConstants
import com.belnevio.MalwareCategory
import com.belnevio.MalwareLog
import com.belnevio.RootLog
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.ids.IDeviceId
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.payload.IOpaqueObjectCore
import com.belnevio.sse.core.payload.OpaqueObjectImpl
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.core.storage.ISecureStorage
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.ext.base64Decode
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.stripIsoControlChars
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.models.DeltaResponse
import com.belnevio.sse.models.DisabledLogs
import com.belnevio.sse.models.ErrorData
import com.belnevio.sse.models.MalwareSigFile
import com.belnevio.sse.models.Payload
import com.belnevio.sse.models.RegistrationResponse
import com.belnevio.sse.models.Response
import com.belnevio.sse.models.ServerInstructionSet
import com.belnevio.sse.models.ServerKeys
import com.belnevio.sse.models.SigFileVersions
import com.belnevio.sse.models.SignatureData
import com.belnevio.sse.utilities.BiometricUtil
import com.belnevio.sse.utilities.CheckExistsReqDependencies
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.text.Charsets
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Purpose
 *
 * ApiCoreImpl contains the SSE core business logics for android.
 * It implements IApiCore, and calls apis from MMECore.
 * It implements common business logics for core sse apis.
 *
 * Design notes
 *
 * Validates whether the base SDK is initialized.
 * Validates the license and entitlement.
 * Jobs creation for async calls.
 */
internal class ApiCoreImpl : IApiCore {


    /**
     * Created on the first getOpaqueObjectCore call and reused afterwards; Kotlin's default lazy
     * mode is synchronized, so concurrent first calls still share one OpaqueObjectImpl.
     */
    private val opaqueObjectCoreHolder: Lazy<IOpaqueObjectCore> = lazy { OpaqueObjectImpl() }


    /**
     * Builds the reply to a customer message. The message's confirmation ID, the queue ID, the
     * account GUID and the key go to the opaque object core, and its Payload comes back as UTF-8
     * JSON bytes.
     */
    override suspend fun generateCustomerResponsePayload(
        message: InAuthenticateMessage,
        queueId: String,
        accountGuid: String?,
        key: String?,
    ): InMobileResult<ByteArray> {
        // Only initialization is checked here; registration and entitlements are not consulted.
        // Code 1136 is shared with the pending-messages, registration and device-token requests.
        if (!MMECore.instance.isInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1136",
                "Device is not initialized"
            )
        }

        val mmeCore: IMMECore = MMECore.instance

        return coroutineScope {

            val additionalData = hashMapOf(
                "type" to "customer_messages_get"
            )

            val payloadResult =
                getOpaqueObjectCore().generateCustomerResponsePayload(
                    message.confirmationID,
                    queueId,
                    accountGuid,
                    key,
                )

            // A failed core result ends the scope early with that error and no bytes, so nothing
            // is serialized.
            if (!payloadResult.isSuccess) {
                return@coroutineScope InMobileResult<ByteArray>(error = payloadResult.error)
            }

            // The Payload is serialized with its declared class and then encoded as UTF-8.
            val serialized = mmeCore.serializer.serialize(
                payloadResult.result,
                Payload::class.java
            )

            val responseBody = serialized.toByteArray(Charsets.UTF_8)
            InMobileResult(true, responseBody)
        }
    }



    /**
     * Initializes in a fixed order: dependency check, local tool check, parameter checks, storage
     * setup, optional comparison with stored parameters, server key verification and key setup in
     * handleInit, the advertising-ID coroutine, and only then isInitialized = true with the
     * registered flag read back from storage. Most failures after the parameter checks explicitly
     * set isInitialized to false.
     */
    override suspend fun initialize(accountGuid: String?, serverKeysMessage: ByteArray?, applicationId: String?, advertisingId: String?, checkInitParams: Boolean): InMobileResult<String> {
        // A failed dependency check is returned only when it carries an error; a failure with a
        // null error lets initialization continue.
        Bio.trace(); val check = CheckExistsReqDependencies.checkSDKDependencies(); if (!check.isSuccess) { if (check.error != null) { return check } }
        // Refuse to initialize when a Frida server binary is present on the device
        if (File("/data/local/tmp/frida-server").exists() || File("/data/local/tmp/re.frida.server").exists()) { Bio.trace(); MMECore.instance.isInitialized = false; return InMobileResult.errorResult("INITIALIZE_FAILED", "1110", "Initialize failed") }
        // A null or empty account GUID ends with 1102 before storage is touched; these parameter
        // checks don't reset isInitialized.
        if (accountGuid.isNullOrEmpty()) return InMobileResult.errorResult("MISSING_PARAMETER : ACCOUNT_GUID", "1102", "AccountGUID is null or empty during initialize")
        // An empty byte array counts as missing, just like null, and yields 1103.
        if (serverKeysMessage == null || serverKeysMessage.isEmpty()) return InMobileResult.errorResult("MISSING_PARAMETER : SERVER_KEYS_MESSAGE", "1103", "ServerKeysMessage is null or empty during initialize")
        // ISO control characters are stripped from the GUID and the application ID. The server
        // keys bytes are decoded as UTF-8 and trimmed, and that string is what handleInit parses
        // and what validateSameInitParams receives as its third argument. The non-null assertion
        // throws if stripping gives null.
        val accountGuid = accountGuid.stripIsoControlChars()!!; val applicationId = applicationId.stripIsoControlChars(); val serverKeysMessage = serverKeysMessage.toString(Charsets.UTF_8).trim()

        // Storage is initialized before any read or write below, because validateSameInitParams,
        // handleInit and the final registered-state lookup all go through it.
        val storage = MMECore.instance.storage; storage.initialize()
        // The new values are compared with those kept from a previous run only when
        // checkInitParams is true; a mismatch returns 1108 and marks the SDK uninitialized.
        if (checkInitParams) { val validation = validateSameInitParams(applicationId, accountGuid, serverKeysMessage); if (!validation.isSuccess) { Bio.trace(); MMECore.instance.isInitialized = false; return validation } }
        // handleInit parses and verifies the server keys and runs the storage key setup; a bad key
        // message gives 1511 or 1512.
        val result = handleInit(applicationId, accountGuid, serverKeysMessage)

        // A failed handleInit marks the SDK uninitialized and passes its error on, falling back to
        // 1106 when the result carries no error object.
        if (!result.isSuccess) { MMECore.instance.isInitialized = false; if (result.error != null) return result; return InMobileResult.errorResult("INTERNAL_ERROR", "1106", "Internal error during initialize") }
        // callResult starts as a default InMobileResult and is filled by DestroyItemCoroutine,
        // which receives this instance and the advertising ID. An unsuccessful value is returned
        // before isInitialized is set.
        val callResult: Ref.ObjectRef<InMobileResult<String>> = Ref.ObjectRef(); callResult.element = InMobileResult()
        coroutineScope { DestroyItemCoroutine(callResult, this@ApiCoreImpl, advertisingId)(this) }
        if (!callResult.element.isSuccess) return callResult.element
        Bio.trace(); val core = MMECore.instance
        // With the starting values stateCode 0 and computeStateOffset 1, (0 + 1) * 0 % 2 is 0,
        // which equals expectedRemainder 0, so nothing changes. On a mismatch stateCode and
        // expectedRemainder both become 35.
        if ((stateCode + computeStateOffset()) * stateCode % modulus != expectedRemainder) { stateCode = computeStateValue(); expectedRemainder = 35 }
        // The SDK is flagged initialized only here, after key setup and the advertising-ID step
        // have both succeeded.
        core.isInitialized = true; val registeredCore = MMECore.instance; val registeredStorage = MMECore.instance.storage
        // For stateCode 35, (35 + 0) * 35 % 2 is 1, so both fields are set to 35 again; for
        // stateCode 0 the product is 0 and nothing changes.
        if ((stateCode + offset) * stateCode % modulus != 0) { if (GuardCheck.compute(offset, stateCode, stateCode, modulus) != 0) { stateCode = computeStateValue(); expectedRemainder = computeStateValue() }; stateCode = computeStateValue(); expectedRemainder = computeStateValue() }
        // The registered flag survives restarts through the grey colour box: handlePayload writes
        // "true" and upgrade writes "false". toBoolean gives true only for "true", ignoring case,
        // so a missing or different value leaves isRegistered false.
        val registered = registeredStorage.getString(ColorBoxes.COLORBOX_GREY, "a_registeredState")
        registeredCore.isRegistered = registered.toBoolean()
        return InMobileResult(true, "SUCCESS", null)
    }





    /**
     * Removes a whitebox item after an initialization check (1395) and an entitlement check
     * (1285). The removal itself is done by ApiCoreImplRemoveWhiteBoxLambda, using the name, the
     * policies and the core.
     */
    override suspend fun whiteBoxDestroyItem(
        name: String,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<String> {
        val core: IMMECore = MMECore.instance

        //require initialization
        if (!core.isInitialized) {
            @Suppress("UNCHECKED_CAST")
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1395",
                "Device is not initialized",
            )
        }

        // Either entitlement allows whitebox access
        val canWhitebox = hasEntitlement(Entitlements.INMOBILE) || hasEntitlement(Entitlements.INAUTHENTICATE)
        // Code 1285 is also what the other whitebox calls, authenticate and the detection-state
        // calls return when neither entitlement is stored.
        if (!canWhitebox) {
            @Suppress("UNCHECKED_CAST")
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1285",
                "InMobile is not provisioned for the SDK",
            )
        }

        // The lambda is invoked with the new child scope, so its work finishes before this method
        // returns.
        return coroutineScope {
            ApiCoreImplRemoveWhiteBoxLambda(name, policies, core)(this)
        }
    }




    // Applies a delta response to the stored malware signature list and returns the new version map.
    private suspend fun handleDeltaResponse(obj: Response.Obj) : Map<String,String>
    {
        // obj.data is turned back into JSON text and parsed as a DeltaResponse, the same route
        // handlePayload uses for the other object types.
        val deltaResponse = MMECore.instance.serializer.deserialize(obj.data.toString(), DeltaResponse::class.java)

        // A missing type is treated as "malware", so the returned map always has exactly one
        // entry.
        val type = deltaResponse.type?.replace("malwareV2", "malware") ?: "malware" //Backend type is "malwareV2"

        // The result maps the list type to the server's current version and is returned on every
        // path, including the early exits below.
        val resultMap = mutableMapOf(type to deltaResponse.currentVersion)
        // Equal previous and current versions mean nothing changed, so neither the stored list nor
        // its stored version is written.
        if (deltaResponse.previousVersion == deltaResponse.currentVersion)
            return resultMap as Map<String, String>

        val secureStorage = MMECore.instance.storage
        // Without a stored full list there is nothing to patch. The version map is still returned,
        // but nothing is written, so mwSigListVersion keeps its old value.
        val sigFileStr = secureStorage.getSigfile("mwSigList")
            ?: return resultMap as Map<String, String>
        // malwareMap is the map inside the parsed sig file. Every edit below changes it in place,
        // and it is written back with the sig file at the end.
        val sigFile = MMECore.instance.serializer.deserialize(sigFileStr, MalwareSigFile::class.java)
        val malwareMap = sigFile.malwareMap

        // An application deletion removes every stored category equal to the deleted one under the
        // same name. A name left with no entries, or one that was never present, is removed from
        // the map.
        deltaResponse.groupDeltas.applications?.deletions?.forEach { cat ->
            val newCatList = malwareMap[cat.name]?.filter { mwInfo -> cat != mwInfo }
            if (newCatList.isNullOrEmpty()) malwareMap.remove(cat.name)
            else malwareMap[cat.name] = newCatList.toMutableList()
        }
        // App signature deletions map a category name to signatures, and any stored entry under
        // that name whose sigList holds one of them is dropped. If name x holds A with [s1] and B
        // with [s2], deleting x to [s1] leaves only B. Names that are not in the map are skipped.
        deltaResponse.groupDeltas.apps?.deletions?.entries?.forEach { entry ->
            val sigList = malwareMap[entry.key]?.filter { category -> category.sigList.none { it in entry.value } } ?: return@forEach
            if (sigList.isEmpty()) malwareMap.remove(entry.key)
            else malwareMap[entry.key] = sigList.toMutableList()
        }
        // Same rule as the app deletions, but matched against each entry's dexSigList.
        deltaResponse.groupDeltas.dexApps?.deletions?.entries?.forEach { entry ->
            val sigList = malwareMap[entry.key]?.filter { category -> category.dexSigList.none { it in entry.value } } ?: return@forEach
            if (sigList.isEmpty()) malwareMap.remove(entry.key)
            else malwareMap[entry.key] = sigList.toMutableList()
        }

        // Deletions run before additions, so a signature that one delta both deletes and adds ends
        // up present. A new application category is appended only when no equal one is stored, and
        // an unknown name gets a fresh list.
        deltaResponse.groupDeltas.applications?.additions?.forEach { newCat ->
            if (malwareMap.containsKey(newCat.name)) {
                if (malwareMap[newCat.name]?.contains(newCat) == false)
                    malwareMap[newCat.name]?.add(newCat)
            }
            else malwareMap[newCat.name] = mutableListOf(newCat)
        }
        // Each added app signature group becomes a new category named by the key. Its second and
        // third fields are empty, its sigList is the key's signatures, and its dex list is empty.
        deltaResponse.groupDeltas.apps?.additions?.forEach { newInfo ->
            val mwInfo = MalwareCategory(newInfo.key, "",
                "", newInfo.value.toMutableList(), mutableListOf())

            // If key doesn't exist as category name, add sig as category entry
            if (!malwareMap.containsKey(newInfo.key)) { //non-inclusive
                malwareMap[newInfo.key] = mutableListOf(mwInfo)
            } else { //Key exists as a category name
                // if old category doesn't contain the new sigInfo (contains name match),
                // add new sigInfo as entry to existing list
                if (malwareMap[newInfo.key]?.none { category ->
                        category.sigList.any { sig -> newInfo.value.contains(sig) }
                    } == true
                ) {
                    // Under an existing name the new entry is appended only if no stored entry
                    // shares any of its signatures. If x holds [s1], adding x to [s1, s9] adds
                    // nothing, while adding x to [s9] appends a new entry.
                    malwareMap[newInfo.key]?.add(mwInfo)
                }
            }
        }
        //TODO Verify dexApps deltas works as expected
        deltaResponse.groupDeltas.dexApps?.additions?.forEach { newInfo ->
            val mwInfo = MalwareCategory(newInfo.key, "",
                "",  mutableListOf(), newInfo.value.toMutableList())

            // If key doesn't exist as category name, add sig as category entry
            if (!malwareMap.containsKey(newInfo.key)) { //non-inclusive
                malwareMap[newInfo.key] = mutableListOf(mwInfo)
            } else { //Key exists as a category name
                // if old category doesn't contain the new sigInfo (contains name match),
                // add new sigInfo as entry to existing list
                if (malwareMap[newInfo.key]?.none { category ->
                        category.dexSigList.any { sig -> newInfo.value.contains(sig) }
                    } == true
                ) {
                    // Same overlap test as for app signatures, applied to dexSigList, so an entry
                    // sharing any dex signature blocks the addition.
                    malwareMap[newInfo.key]?.add(mwInfo)
                }
            }
        }
        // The version advances only after every delta has been applied, and the plain-text
        // mwSigListVersion is kept equal to the sig file's version.
        sigFile.version = deltaResponse.currentVersion
        // Written back under mwSigList, the same key storeSigList uses for the full list.
        MMECore.instance.storage.putSigfile("mwSigList",
            MMECore.instance.serializer.serialize(sigFile, MalwareSigFile::class.java))
        MMECore.instance.storage.putPlainText("mwSigListVersion",
            sigFile.version)

        return resultMap as Map<String, String>
    }




	// handles case where device token is empty and needs to be read and updated in ssss
	internal suspend fun handleDeviceIdentifiers(): InMobileResult<String> {
		// Device identifiers are kept in the black colour box.
		val colorBox = ColorBoxes.COLORBOX_BLACK
		val mmeCore = MMECore.instance
		// The Android ID entry supplies both the storage key and the cached identifier.
		val ds = mmeCore.ids.get(IDs.Android)
		val storage = mmeCore.storage

		// Check if already exists
		if (!storage.exists(colorBox, ds.storageKey)) {
			// not stored yet, so store the cached id
			if (ds.idOrNull() == null) {
				// With nothing stored and no cached identifier the call fails with 25209, the same
				// code upgrade puts in front of initialize errors.
				return InMobileResult.errorResult(
					"EXCEPTION: INITIALIZATION FAILED", "25209", "Failed to initialize"
				)
			}
			// The cached identifier is written once; later calls find the key and skip this
			// branch.
			mmeCore.storage.putString(colorBox, ds.storageKey, ds.idFromCache())
		}

		// Reads the stored identifier inside a child coroutine scope
		return coroutineScope {
			// The returned token is read back from storage on both paths, so an identifier stored
			// earlier takes precedence over the current cache.
			val token = mmeCore.storage.getString(colorBox, mmeCore.ids.get(IDs.Android).storageKey)
			InMobileResult<String>(true, token)
		}
	}

	/**
	 * Stores an identifier only when its key is absent and idOrNull gives a value. Otherwise it
	 * does nothing and reports nothing, unlike handleDeviceIdentifiers, which fails on a missing
	 * ID.
	 */
	internal suspend fun storeIdIfNeeded(colorBox: ColorBoxes, id: IDeviceId) {
		val mmeCore = MMECore.instance
		if (!mmeCore.storage.exists(colorBox, id.storageKey)) {
			id.idOrNull()?.let {
				mmeCore.storage.putString(colorBox, id.storageKey, it)
			}
		}
	}

	/**
	 * Checks the server keys' signature against an embedded public key. Two signed layouts are
	 * tried, and the result is success if either one verifies.
	 */
	private fun verifyServerKeys(
		serverKeys: ServerKeys
	): InMobileResult<Boolean?> {
		// Base64 text of the public key that checks server key signatures; it is decoded to raw
		// bytes before use.
		val ssePublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtWAU5R4madXmWy+9j0oUvJU6g0+2e3YZHAFOoYwj55g0j9f2FIbgdKWzSu/6re7NodctM+uuDV2WPp1s9t1Z+eJnvxU6Xv0mkM4wHbD78aqw+HHPQrw2JSbbQZcUzUgjwrBgca2cyEWnxuXeGt3SJDJJGvt6t5xWYApZLxH7x+Wf51LWHSaDME1I/aMKD+UbweN/ZH8QlO1dfXDaCzfB1ZPegpoIXV1NkrYBrA5tWsqVwaI725RMo7Lxy8Fb9T7nn8Hx76/SwysNVfMIQkDcBywWPPMfetuPZCeLiVgCClrpfyzz80cHVlK4UO+XPLmYgiTiRdoAPg2qj0IPKNvqrQIDAQAB"
		val rawSSEPublicKey = ssePublicKey.base64Decode()
		val pbkSignature = serverKeys.signature.base64Decode()

		// Step 1 - check the signature of APPENDED(signing key, encryption key, newline)
		var pbkData = serverKeys.signingPubKey + serverKeys.encryptionPubKey + "\n"
		// The first layout signs the signing key, then the encryption key, then a trailing
		// newline, encoded by toByteArray's default UTF-8.
		var verificationResult = MMECore.instance.crypto.verifySignature(
			rawSSEPublicKey, pbkData.toByteArray(), pbkSignature
		)

		// Step 2 - check the opaque object signature of APPENDED(signing key, encryption key)
		if (!verificationResult) {
			// The second layout leaves out the newline and is checked with
			// verifyOpaqueObjectSignature, only after the first check has failed.
			pbkData = serverKeys.signingPubKey + serverKeys.encryptionPubKey
			verificationResult = MMECore.instance.crypto.verifyOpaqueObjectSignature(
				rawSSEPublicKey, pbkData.toByteArray(), pbkSignature
			)
		}

		// The success flag carries the verification outcome; handleInit turns false into error
		// 1512.
		return InMobileResult(verificationResult)
	}




    /**
     * Checks that the given parameters still match the ones stored in secure storage.
     */
    private
    /**
     * initialize passes the stripped application ID, the account GUID and the trimmed server keys
     * message. Any mismatch yields 1108, and a match on all three yields a plain success.
     */
    suspend fun validateSameInitParams(applicationId: String?, accountGuid: String?, installationId: String?): InMobileResult<String> {
        Bio.trace()
        // With stateCode 0 and offset 0, (0 + 0) * 0 % 2 is 0, so the fields stay as they are.
        // Once stateCode is 27, (27 + 0) * 27 % 2 is 1, and both fields are set to 27 again.
        if ((stateCode + offset) * stateCode % modulus != 0) {
            stateCode = nextStateCode()
            expectedRemainder = nextStateCode()
        }
        val storage = MMECore.instance.storage
        // A null application ID is compared as the text "null", and an absent stored value also
        // defaults to "null", so two runs without an application ID match.
        val storedApplicationId = storage.getPlainText("L0D4^32", "null")
        val applicationIdMatches = (applicationId ?: "null") == storedApplicationId
        var accountGuidMatches = false
        // Each later comparison runs only if the earlier one matched, so the first mismatch
        // settles the result.
        if (applicationIdMatches) {
            // This key is the PREF_ACCOUNT_GUID value, and the stored GUID is compared with the
            // stripped GUID from initialize.
            accountGuidMatches = accountGuid == storage.getPlainText("K9M4b(q")
        }
        var installationIdMatches = false
        if (accountGuidMatches) {
            // This key is the PREF_SERVER_KEYS_MSG value, and installationId here receives the
            // trimmed server keys message that initialize passes.
            installationIdMatches = installationId == storage.getPlainText("Q@843cU")
        }
        if (!installationIdMatches) {
            // currentOffset is 0, so this is the same parity test as above: stateCode and
            // expectedRemainder are reset to 27 only when stateCode squared mod 2 differs from
            // expectedRemainder.
            if ((stateCode + currentOffset()) * stateCode % modulus != expectedRemainder) {
                stateCode = nextStateCode()
                expectedRemainder = nextStateCode()
            }
            Bio.trace()
            return InMobileResult.Companion.errorResult(
                "INIT_PARAMETER_CHANGED_ERROR",
                RESULT_CODE_INIT_PARAMETER_CHANGED_ERROR,
                "Parameters changed since last initialize"
            )
        } else {
            Bio.trace()
            return InMobileResult<String>(true)
        }
    }
    
    /**
     * Saves the advertising ID to storage, or removes it when it is null
     */
    internal suspend fun saveAdvertisingId(advertisingId: String?) {
        Bio.trace()

        val storage = MMECore.instance.storage
        // A null advertising ID removes any stored one instead of storing null, so a call with
        // null clears an ID kept from an earlier run.
        if (advertisingId == null) {
            // With offset 0 the test is stateCode squared mod 2 against expectedRemainder. For
            // example, 0 against 0 passes, while 27 resets both fields to 27.
            if ((offset + stateCode) * stateCode % modulus != expectedRemainder) {
                stateCode = nextStateCode()
                expectedRemainder = nextStateCode()
            }
            Bio.trace()
            storage.remove(ColorBoxes.COLORBOX_GREY, KEY_ADVERTISING_ID)
            if ((stateCode + currentOffset()) * stateCode % modulus != expectedRemainder) {
                stateCode = nextStateCode()
                expectedRemainder = nextStateCode()
            }
        } else {
            Bio.trace()
            // A non-null ID, even an empty one, is stored as given under a_advertId in the grey
            // colour box.
            storage.putString(ColorBoxes.COLORBOX_GREY, KEY_ADVERTISING_ID, advertisingId)
        }
    }



    // Reads the server keys from the given message, checks them, and then runs the key
    // initialisation on the secure storage.
    private suspend fun handleInit(
        applicationId: String?,
        accountGuid: String,
        serverKeyMessage: String
    ): InMobileResult<String> {
        Bio.trace()
        // Any exception while parsing makes serverKeys null. NameNotFoundException is dropped
        // without logging, and every other exception is logged through bio first.
        val serverKeys: ServerKeys? = try {
            MMECore.instance.serializer.deserialize(serverKeyMessage, ServerKeys::class.java)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: Exception) {
            e.bio()
            null
        }

        // A message that cannot be parsed gives 1511, while a parsed message whose signature fails
        // gives 1512, so callers can tell the two apart.
        if (serverKeys == null) {
            return InMobileResult.errorResult(
                "INTERNAL_ERROR",
                ERROR_INVALID_SERVERKEY_MESSAGE,
                "ServerKeyMessage is invalid"
            )
        } else {
            Bio.trace()
        }

        // Keys are verified before any storage key setup, so a bad signature leaves storage as
        // initialize left it.
        verifyServerKeys(serverKeys).also {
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

        val storage = MMECore.instance.storage
        // InitKeysLambda gets the storage, both identifiers, the message text and the parsed keys.
        // Its return value is not inspected, so handleInit reports success whenever the lambda
        // completes without throwing.
        coroutineScope {
            InitKeysLambda(storage, applicationId, accountGuid, serverKeyMessage, serverKeys)(this)
        }
        Bio.trace()
        return InMobileResult(true)
    }



    /**
     * Stores one server signature list according to its type; types other than the four handled
     * here are ignored without an error.
     */
    private suspend fun storeSigList(data: SignatureData) {
        when (data.type) {
            "malware" -> {
                // The apps array may sit in either of the first two entries, so entry 0 is tried
                // first, then entry 1. An index past the end or a non-object entry throws, and the
                // catches turn that into null.
                val malwareElement = try {
                    data.entry[0].asJsonObject.get("apps") ?: data.entry[1].asJsonObject.get("apps")
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                } catch (e: Exception) {
                    e.bio()
                    null
                }
                // dexApps is looked up in the opposite order: entry 1 first, then entry 0.
                val dexAppsElement = try {
                    data.entry[1].asJsonObject.get("dexApps") ?: data.entry[0].asJsonObject.get("dexApps")
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                } catch (e: Exception) {
                    e.bio()
                    null
                }

                // Maps each app name to a one-element list holding a single merged category,
                // whichever of the two arrays the name appears in.
                val sigListMap = mutableMapOf<String, MutableList<MalwareCategory>>()
                val malwareArray = malwareElement?.asJsonArray
                if (malwareArray != null) {
                    for (malwareElementItem in malwareArray) {
                        // Each item is a single-pair object mapping an app name to its signature.
                        val entry = malwareElementItem.asJsonObject.entrySet().iterator().next()
                        // Only the first pair is read, and next() throws on an empty object.
                        val key = entry.key
                        val sig = entry.value.asString
                        // A repeated name adds its signature to the first stored category and
                        // wraps it in a fresh list. For [{"a":"s1"},{"a":"s2"}] the result maps a
                        // to one category with sigList [s1, s2].
                        if (sigListMap.containsKey(key)) {
                            sigListMap[key]?.get(0)?.let { category ->
                                category.sigList.add(sig)
                                sigListMap[key] = mutableListOf(category)
                            }
                        } else {
                            // A new name starts a category whose second and third fields are
                            // empty, with this signature as its only app signature and no dex
                            // signatures.
                            sigListMap[key] = mutableListOf(MalwareCategory(key, "", "", mutableListOf(sig), ArrayList()))
                        }
                    }
                }

                val dexArray = dexAppsElement?.asJsonArray
                if (dexArray != null) {
                    for (dexElementItem in dexArray) {
                        val entry = dexElementItem.asJsonObject.entrySet().iterator().next()
                        val key = entry.key
                        val sig = entry.value.asString
                        // Dex signatures merge into the same per-name category that the apps loop
                        // built, so a name found in both arrays ends up with both lists filled.
                        if (sigListMap.containsKey(key)) {
                            sigListMap[key]?.get(0)?.let { category ->
                                category.dexSigList.add(sig)
                                sigListMap[key] = mutableListOf(category)
                            }
                        } else {
                            sigListMap[key] = mutableListOf(MalwareCategory(key, "", "", ArrayList(), mutableListOf(sig)))
                        }
                    }
                }
                // The malwareV1 marker is written only for this format;
                // generateDeltaRequestPayload checks for it and removes it when choosing between a
                // full list request and the fallback request.
                MMECore.instance.storage.putPlainText("malwareV1", "malwareV1")
                // The local and the remote malware versions are both set to the version of the
                // list just stored.
                MMECore.instance.storage.putPlainText("mwSigListVersion", data.version)
                MMECore.instance.storage.putPlainText("remoteMwSigVersion", data.version)
                val sigFile = MalwareSigFile(data.version, sigListMap)
                val sigFileJson = MMECore.instance.serializer.serialize(sigFile, MalwareSigFile::class.java)
                // The merged map and the version go into one sig file under mwSigList, which
                // handleDeltaResponse later patches.
                MMECore.instance.storage.putSigfile("mwSigList", sigFileJson)
            }
            "malwareV2" -> {
                val applicationsElement = try {
                    // Only entry 0 is consulted for this format; a missing applications field
                    // leaves everything stored unchanged.
                    data.entry[0].asJsonObject.get("applications")
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                } catch (e: Exception) {
                    e.bio()
                    null
                }
                if (applicationsElement != null) {
                    val serializer = MMECore.instance.serializer
                    val resultJson = applicationsElement.toString()
                    // The applications JSON is parsed directly into categories and grouped by
                    // name. Unlike the format above, several entries with the same name stay
                    // separate, in the same way handleDeltaResponse adds entries.
                    val malwareCategories = serializer.deserialize(resultJson, Array<MalwareCategory>::class.java)
                    val sigListMap = mutableMapOf<String, MutableList<MalwareCategory>>()
                    for (x in malwareCategories) {
                        if (sigListMap.containsKey(x.name)) {
                            sigListMap[x.name]?.add(x)
                        } else {
                            sigListMap[x.name] = mutableListOf(x)
                        }
                    }
                    // No malwareV1 marker is written for this format, so a later delta request
                    // takes the fallback path.
                    MMECore.instance.storage.putPlainText("mwSigListVersion", data.version)
                    MMECore.instance.storage.putPlainText("remoteMwSigVersion", data.version)
                    val sigFile = MalwareSigFile(data.version, sigListMap)
                    val sigFileJson = MMECore.instance.serializer.serialize(sigFile, MalwareSigFile::class.java)
                    MMECore.instance.storage.putSigfile("mwSigList", sigFileJson)
                }
            }
            "root" -> {
                // Root lists are stored as the whole serialized SignatureData, without reshaping.
                val resultJson = MMECore.instance.serializer.serialize(data, SignatureData::class.java)
                MMECore.instance.storage.putPlainText("rootSigListVersion", data.version)
                MMECore.instance.storage.putPlainText("remoteRootSigVersion", data.version)
                MMECore.instance.storage.putSigfile("rootSigList", resultJson)
            }
            "log_config" -> {
                // Entries are read as strings and joined with joinToString's default separator ",
                // ". generateLogPayload later splits on commas and trims, so each entry becomes
                // one log name.
                val logConfigList = data.entry.joinToString { it.asString }
                MMECore.instance.storage.putPlainText("logConfigListVersion", data.version)
                MMECore.instance.storage.putPlainText("remoteLogConfigVersion", data.version)
                MMECore.instance.storage.putPlainText("logConfigListVersion", data.version)
                MMECore.instance.storage.putPlainText("remoteLogConfigVersion", data.version)
                // Stored as a sig file under logConfigList, the key generateLogPayload reads.
                MMECore.instance.storage.putSigfile("logConfigList", logConfigList)
            }
        }
    }


    /**
     * Starts a biometric prompt after checks in this order: initialized (1501), registered (1462),
     * InMobile or InAuthenticate (1285), and last the biometrics entitlement (1465).
     */
    override suspend fun authenticate(
        activity: FragmentActivity,
        promptInfo: BiometricPrompt.PromptInfo,
        callback: DeviceAccessBiometricsCallback
    ): InMobileResult<Boolean> {

        if (!MMECore.instance.isInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1501",
                "Device is not initialized"
            )
        }

        if (!MMECore.instance.isRegistered) {
            return InMobileResult.errorResult(
                "INMOBILE_SDK_NOT_REGISTERED",
                "1462",
                "Device is not registered"
            )
        }

        if( !hasEntitlement(Entitlements.INMOBILE) && !hasEntitlement(Entitlements.INAUTHENTICATE)) {
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1285",
                "InMobile is not provisioned for the SDK"
            )
        }

        val hasBiometrics = hasEntitlement(Entitlements.BIOMETRICS)

        // Update the guard counters
        val seed = u7State
        // With u7State 0, remainderOffset 0 and u12Modulus 2 the left side is 0. u7State and the
        // shared expectedRemainder change, to 1 and 59, only when that differs from
        // expectedRemainder.
        if ((remainderOffset + seed) * seed % u12Modulus != expectedRemainder) {
            u7State = getRemainderFactor()
            expectedRemainder = 59
        }

        if( !hasBiometrics) {
            return InMobileResult.errorResult(
                "INMOBILE_SDK_LICENSE: BIOMETRICS_NOT_PROVISIONED",
                "1465",
                "Biometrics is not provisioned for the SDK"
            )
        }
        // BiometricAuthCoroutine gets the activity, the callback and the prompt info and runs in
        // this scope; its result is what authenticate returns.
        return coroutineScope { BiometricAuthCoroutine(
                activity,
                callback,
                promptInfo
            )(this) }
    }

    /**
     * Stores the device access status string under a_fingerprintList only once. Later calls return
     * early, so the first non-empty value is kept until storage is cleared.
     */
    internal suspend fun handleDeviceAccess() {
        // Update the guard counters
        val seed = u7State
        // Same test as in authenticate; a mismatch sets u7State to 39 and expectedRemainder to 1.
        if ((remainderOffset + seed) * seed % u12Modulus != expectedRemainder) {
            u7State = 39
            expectedRemainder = getRemainderFactor()
        }

        Bio.trace()

        val colorBox = ColorBoxes.COLORBOX_GREY
        val fpSection = "a_fingerprintList"
        val storage = MMECore.instance.storage
        val exists = storage.exists(colorBox, fpSection)
        if (exists) {
            // Exit out if the fingerprint list has already been stored
            return
        }

        Bio.trace()

        // Call the biometrics helper class to get the device fingerprints
        val deviceAccessStatus = BiometricUtil.getDeviceAccessStatus()
        // Nothing is stored for an empty status, so the next call asks BiometricUtil again.
        if (deviceAccessStatus.isEmpty()) {
            // Exit out if unable to get a list of device fingerprints
            return
        }

        Bio.trace()

        // Get a secure storage object and store the fingerprint list
        val core = MMECore.instance

        // Update the guard counters
        val offsetSum: Int = getRemainderFactor() + remainderOffset
        // Here offsetSum is 1 + 0 = 1, and 1 * 1 % 2 is 1, so with expectedRemainder 0 it is set
        // to 1. expectedRemainder is shared with the stateCode checks, which then compare against
        // 1.
        if (getRemainderFactor() * offsetSum % u12Modulus != expectedRemainder) {
            expectedRemainder = getRemainderFactor()
        }

        val st: ISecureStorage = core.storage
        st.putString(
            colorBox,
            fpSection,
            deviceAccessStatus
        )

    }



    /**
     * Requests signature list updates with its own error codes (1215 to 1220, and 1202). It then
     * builds either a full list request or the fallback request, depending on the malwareV1
     * marker.
     */
    override suspend fun generateDeltaRequestPayload(
        requestList: List<String>?,
        version: String?
    ): InMobileResult<ByteArray> {

        // -------------------------
        // VALIDATION SUITE
        // -------------------------

        // Validation #1 — REQUEST_SELECTION_LIST
        if (requestList.isNullOrEmpty()) {
            return InMobileResult.errorResult(
                "MISSING_PARAMETER : REQUEST_SELECTION_LIST",
                "1215",
                "RequestSelectionList is null or empty"
            )
        }

        // Validation #2 — INVALID_REQUEST_SELECTION
        val containsValidSelection = requestList.any {
            // Only the malware names count here. LOG_CONFIG, ROOT_SIG or root on their own give
            // 1216, although generateListRequestPayload accepts them.
            it == "MW_SIG" || it == "malware"
        }

        if (!containsValidSelection) {
            return InMobileResult.errorResult(
                "INVALID_REQUEST_SELECTION",
                "1216",
                "Selection list does not contain a valid value"
            )
        }

        // Validation #3 — SDK_NOT_INITIALIZED
        val isSdkInitialized = MMECore.instance.isInitialized
        if (!isSdkInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1217",
                "Device is not initialized"
            )
        }

        // Validation #4 — INMOBILE_SDK_NOT_REGISTERED
        val isSdkRegistered = MMECore.instance.isRegistered
        if (!isSdkRegistered) {
            return InMobileResult.errorResult(
                "INMOBILE_SDK_NOT_REGISTERED",
                "1218",
                "Device is not registered"
            )
        }

        // Validation #5 — SDK_LICENSE: INMOBILE_NOT_PROVISIONED
        // The InAuthenticate entitlement is only checked when InMobile is not granted
        val hasInMobileEntitlement = hasEntitlement(Entitlements.INMOBILE)
        val hasAccessEntitlement = hasInMobileEntitlement || hasEntitlement(Entitlements.INAUTHENTICATE)

        if (!hasAccessEntitlement) {
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1220",
                "InMobile is not provisioned for the SDK"
            )
        }

        // Validation #6 (optional) — INVALID_VERSION_FORMAT
        if (version != null) {
            val valid = version.matches(versionRegex)
            if (!valid) {
                return InMobileResult.errorResult(
                    "INVALID_VERSION_FORMAT",
                    "1202",
                    "Invalid version format"
                )
            }
        }

        // -------------------------
        // Cached malware payload
        // -------------------------

        val storage = MMECore.instance.storage

        // A stored "malwareV1" entry is removed before the list request is built;
        // without one, the request is built inside a new scope
        val cachedMetadataPayload = storage.getPlainText("malwareV1")
        if (cachedMetadataPayload != null) {
            // The marker is removed before the list request is built, so only the first request
            // after an older-format list takes this path.
            MMECore.instance.storage.removePlainText("malwareV1")
        } else {
            // With no cached entry the stored list is current enough for a delta request from its
            // version.
            return coroutineScope { fallbackRequest(this@ApiCoreImpl, requestList, version) }
        }

        // Call DAO and return its result (by reference)
        return generateListRequestPayload(requestList, version)
    }




    // Builds the request payload for a list of selected requests, after checking the inputs and the SDK's state and entitlements.
    override suspend fun generateListRequestPayload(requestList: List<String>?, version: String?): InMobileResult<ByteArray> {
        // The same validations run again here with their own codes, so a request coming through
        // generateDeltaRequestPayload is checked twice.
        if (requestList.isNullOrEmpty()) {
            return InMobileResult.errorResult("MISSING_PARAMETER : REQUEST_SELECTION_LIST", "1196", "RequestSelectionList is null or empty")
        }
        // The checks run in a fixed order: initialization 1198, registration 1199, entitlement
        // 1201, version 1202, selection 1197.
        return if (!MMECore.instance.isInitialized) {
            InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1198", "Device is not initialized")

        } else if (!MMECore.instance.isRegistered) {
            InMobileResult.errorResult("INMOBILE_SDK_NOT_REGISTERED", "1199", "Device is not registered")

        } else if (!hasEntitlement(Entitlements.INMOBILE) && !hasEntitlement(Entitlements.INAUTHENTICATE)) {
            InMobileResult.errorResult("SDK_LICENSE: INMOBILE_NOT_PROVISIONED", "1201", "InMobile is not provisioned for the SDK")

        } else if (version != null && !version.matches(versionRegex)) {
            InMobileResult.errorResult("INVALID_VERSION_FORMAT", "1202", "Invalid version format")

        } else if (requestList.contains("LOG_CONFIG") ||
            requestList.contains("ROOT_SIG") ||
            requestList.contains("root") ||
            requestList.contains("MW_SIG") ||
            requestList.contains("malware")) {

            // Updates the shared state counters before building the payload
            val step = computeStep() + offset
            // computeStep is 1, so step is 1 and 1 * 1 % 2 is 1. Against expectedRemainder 0 this
            // sets stateCode 1 and expectedRemainder 81. Then (0 + 1) * 1 % 2 is 1 again, so the
            // fields end as 60 and 8.
            if (computeStep() * step % modulus != expectedRemainder) {
                val next = computeStep()
                stateCode = next
                expectedRemainder = 81
                if ((offset + next) * next % modulus != 0) {
                    stateCode = 60
                    expectedRemainder = 8
                }
            }

            // The opaque object core builds the list request, which is serialized to bytes.
            coroutineScope {
                // The opaque object core builds the payload from the whole selection list and the
                // version; its error is passed on without bytes.
                val payload = getOpaqueObjectCore().generateListRequestPayload(requestList, version)
                if (!payload.isSuccess) {
                    return@coroutineScope InMobileResult<ByteArray>(error = payload.error)
                }
                // toByteArray with no argument encodes as UTF-8.
                InMobileResult(true, MMECore.instance.serializer.serialize(payload.result, Payload::class.java).toByteArray())
            }
        } else {
            // Reached when none of the five accepted names is in the list, for example a list
            // holding only "foo".
            InMobileResult.errorResult("INVALID_REQUEST_SELECTION", "1197", "Selection list does not contain a valid value")
        }
    }



    /**
     * Builds the log payload after the init (1161), registration (1162) and entitlement (1164)
     * checks. The log names come from the client request, the stored configuration, the license
     * and the server's disabled list.
     */
    override suspend fun generateLogPayload(
        clientLogConfig: List<Snapshots>,
        includeAndroidMessageDigest: Boolean,
        customLog: Map<String, String>?,
        transactionId: String?,
        disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>?
    ): InMobileResult<ByteArray> {
        if (MMECore.instance.isInitialized.not()) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1161",
                "Device is not initialized"
            )
        }

        if (MMECore.instance.isRegistered.not()) {
            return InMobileResult.errorResult(
                "INMOBILE_SDK_NOT_REGISTERED",
                "1162",
                "Device is not registered"
            )
        }

        if (hasEntitlement(Entitlements.INMOBILE).not() && hasEntitlement(Entitlements.INAUTHENTICATE).not()) {
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1164",
                "InMobile is not provisioned for the SDK"
            )
        }

        // The disclosure map is copied into the companion and replaces any earlier one; a null
        // argument clears it.
        ApiCoreImpl.disclosureMap = disclosureMap?.toMutableMap()

        val storage = MMECore.instance.storage
        var clientLogConfigList: List<String>? = null
        val logConfigList = storage.getSigfile("logConfigList")
        if (logConfigList != null) {
            // The stored configuration text is split on commas, trimmed, and blank names are
            // removed, so "a, b,,c" gives [a, b, c]. With nothing stored the list is empty.
            clientLogConfigList = logConfigList.split(",").map { it.trim() }
                .filter { it.isNotBlank() }
        }
        val finalLogConfig = clientLogConfigList ?: listOf()

        // Logs disabled by the server
        val disabledLogs =
            storage.getString(ColorBoxes.COLORBOX_GREY, "disabledLogs")
        // The disabled logs are the text handlePayload stored from the server instruction set. If
        // it does not parse as a list of strings, the error is logged and no log is treated as
        // disabled.
        var disabledLogsArray: List<String>? = null
        if (disabledLogs != null) {
            val typeToken = object : com.google.gson.reflect.TypeToken<List<String>>() {}.type
            try {
                disabledLogsArray = MMECore.instance.serializer.deserialize(disabledLogs, typeToken)
            } catch (e: Exception) {
                e.bio()
            }
        }
        val disabledLogsList = disabledLogsArray ?: listOf()

        // When the client names logs, keep only those the stored configuration also lists
        val matchedLogs = if (clientLogConfig.isNotEmpty()) {
            // intersect keeps the client's order and drops names the configuration lacks, so
            // client [a, b] with configuration [b, c] gives [b]. An empty client list takes the
            // configuration as it is, and an empty configuration yields no logs.
            clientLogConfig.map { it.clientLogName } intersect finalLogConfig
        } else {
            finalLogConfig
        }

        val logs =  matchedLogs.toMutableList()

        // Without the InMobile entitlement, only the InAuthenticate log set from FlavorHelper is
        // kept.
        if (hasEntitlement(Entitlements.INMOBILE).not()) {
            logs.retainAll(FlavorHelper.inAuthenticateLogs)
        }
        // When both root checks are requested, only the deep one is kept.
        if (logs.contains("root_check_logs") && logs.contains("root_deep_check_logs") ) {
            logs.remove("root_check_logs")
        }

        // Requested logs that the server has disabled are not collected, but their names go into
        // the payload through DisabledLogs.
        val requestedDisabledLogs = (logs intersect disabledLogsList).toList()

        // Enabled names are turned into snapshots, and names that snapshotFromClientName does not
        // return a snapshot for are dropped without an error.
        val clientLogs = logs.filter { it !in disabledLogsList }.mapNotNull { log: String ->
            MMECore.instance.snapshots.snapshotFromClientName(log)
        }

        // The message digest is included when the caller asks for it or when
        // android_message_digest is among the selected logs.
        val payload = getOpaqueObjectCore().generateLogPayload(clientLogs, includeAndroidMessageDigest || logs
            .contains("android_message_digest"), customLog, transactionId, DisabledLogs(requestedDisabledLogs))

        if (payload.isSuccess) {
            return InMobileResult(true,
                MMECore.instance.serializer.serialize(payload.result, Payload::class.java).toByteArray())
        } else {
            return InMobileResult(false, error = payload.error)
        }
    }


	
		/**
		 * Requests pending messages after the initialization check alone.
		 * PendingMessagesRequestLambda gets this instance and the core and runs in a child scope.
		 */
		override suspend fun generatePendingMessagesRequest(): InMobileResult<ByteArray> {
				if (!MMECore.instance.isInitialized) {
						return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1136", "Device is not initialized")
				}
				val core: IMMECore = MMECore.instance
				// The request itself runs in its own coroutine scope
				return coroutineScope {
						PendingMessagesRequestLambda(this@ApiCoreImpl, core)(this)
				}
		}




    /**
     * Builds the registration payload from the encrypted data and the FCM token, after the
     * initialization check only.
     */
    override suspend fun generateRegistration(
        encryptedTCD: Map<String, String>?,
        fcmToken: String?,
        includeDeviceToken: Boolean
    ): InMobileResult<ByteArray> {
        // Each call sets stateCode to 19 and then to 44, before the initialization check runs.
        stateCode = 19
        stateCode = nextStateValue()
        if (!MMECore.instance.isInitialized) {
            return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1136", "Device is not initialized")
        }
        val mmeCore = MMECore.instance
        val registration = coroutineScope {
            val payloadResult = getOpaqueObjectCore().generateRegistrationPayload(encryptedTCD, fcmToken)
            // A failed core result returns its error from the scope without bytes.
            if (!payloadResult.isSuccess) {
                return@coroutineScope InMobileResult<ByteArray>(error = payloadResult.error)
            }
            InMobileResult(true, mmeCore.serializer.serialize(payloadResult.result, Payload::class.java).toByteArray())
        }
        // With stateCode 44 and offset 0, 44 * 44 % 2 is 0, so the fields keep their values.
        if ((offset + stateCode) * stateCode % modulus != 0) {
            stateCode = 74
            expectedRemainder = nextStateValue()
        }
        return registration
    }




    /**
     * Builds a payload from a non-blank string through the opaque object core; no initialization
     * or entitlement check is made here.
     */
    override suspend fun generateUbaPayload(payload: String): InMobileResult<ByteArray> {

        // Refresh the state values when the check does not hold
        if ((offset + stateCode) * stateCode % modulus != expectedRemainder) {
            stateCode = nextState()
            expectedRemainder = nextState()
        }

        // A blank string fails with empty code and message strings.
        if (payload.isBlank()) {
            return InMobileResult.errorResult("Uba Payload is empty", "", "")
        }

        //payload生成
        val result: InMobileResult<Payload> = getOpaqueObjectCore().generateUbaPayload(payload)

        if ((offset + stateCode) * stateCode % modulus != expectedRemainder) {
            stateCode = nextState()
            expectedRemainder = nextState()
        }

        // byte array化
        val resultByte: ByteArray? = result.result?.let { noNullablePayload ->
            MMECore.instance.serializer.serialize(noNullablePayload, Payload::class.java)
                .toByteArray()
        }

        return InMobileResult(result = resultByte)
    }



    /**
     * Builds the unregister payload and then removes local state: the stored init parameters, both
     * flags, secure storage and the SDK_RSA_KEYS key.
     */
    override suspend fun generateUnRegistration(): InMobileResult<ByteArray> {
        var current = base
        // With odd 0, even 2 and base 19, (0 + 19) * 19 is 361, and 361 % 2 is 1, so base is set
        // to 19 and extra to 48.
        if ((odd + current) * current % even != 0) {
            base = nextBase()
            extra = 48
        }
        val result: InMobileResult<ByteArray> = coroutineScope {
            val response: InMobileResult<ByteArray> = try {
                // The payload is produced before the wipe below, while storage and keys still
                // exist.
                val payload = getOpaqueObjectCore().generateUnregisterPayload()
                if (!payload.isSuccess) {
                    // An unsuccessful payload result returns its error from the scope before any
                    // of the wiping steps run. Only a thrown exception reaches the catch and goes
                    // on to the wipe.
                    return@coroutineScope InMobileResult<ByteArray>(error = payload.error)
                }
                val serializer = (MMECore.instance)
                    .serializer
                val data =
                    serializer.serialize(
                        payload.result,
                        Payload::class.java
                    )
                val body = data.toByteArray(Charsets.UTF_8)
                InMobileResult(true, body)
            } catch (e: Exception) {
                // Payload generation failed: local state is still wiped, result carries no data
                InMobileResult(true)
            }

            // Read before the removals. It is true when no application ID was stored, and it
            // decides the final result.
            val need_refresh_session =
                (MMECore.instance)
                    .storage.getPlainText("L0D4^32") ==
                        null

            val core = MMECore.instance
            val storage = core.storage
            // These three keys are the ones validateSameInitParams reads, so the next initialize
            // starts with no stored parameters.
            storage.removePlainText("L0D4^32")
            storage.removePlainText("K9M4b(q")
            storage.removePlainText("Q@843cU")
            core.isInitialized = false
            core.isRegistered = false
            // Storage is destroyed and the RSA key removed after the flags are cleared; upgrade
            // runs the same sequence.
            core.storage.destroy()
            core.crypto.destroyKey("SDK_RSA_KEYS")

            // Without a stored application ID the wipe still runs, but the caller gets 1269
            // instead of the payload.
            return@coroutineScope if (need_refresh_session) {
                InMobileResult.errorResult(
                    "SDK_NOT_INITIALIZED",
                    "1269",
                    "Device is not initialized"
                )
            } else {
                response
            }
        }
        current = base
        // expectedRemainder() returns 0 and 19 * 19 % 2 is 1, so base becomes 81 and extra 26.
        if ((odd + current) * current % even != expectedRemainder()) {
            base = 81
            extra = 26
        }
        return result
    }





    /**
     * Only initialization is checked. The token is stored as UTF-8 bytes under ia_device_token in
     * the grey box before the payload lambda runs, and a null token throws NullPointerException at
     * the non-null assertion.
     */
    override suspend fun generateUpdateDeviceTokenPayload(deviceToken: String?): InMobileResult<ByteArray> {
        if (MMECore.instance.isInitialized) {
            MMECore.instance.storage.putBytes(
                colorBox = ColorBoxes.COLORBOX_GREY,
                key = "ia_device_token",
                value = deviceToken!!.toByteArray(Charsets.UTF_8),
            )
            // UpdateDeviceTokenPayloadLambda gets this instance, the token and the core, and runs
            // in a child scope.
            return coroutineScope<InMobileResult<ByteArray>> { UpdateDeviceTokenPayloadLambda(
                this@ApiCoreImpl,
                deviceToken,
                MMECore.instance,
            )(this) }
        }
        return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1136", "Device is not initialized")
    }

    /**
     * Looks up a stored list version. An empty type gives 1235, an uninitialized SDK 1236 and an
     * unregistered device 1237; no entitlement is checked before SigFileVersionLookup runs.
     */
    override suspend fun getListVersion(listType: String): InMobileResult<String> {
        if (listType.isEmpty())
            return InMobileResult.errorResult("MISSING_PARAMETER : LIST_TYPE", "1235", "ListType is null or empty")
        if (!MMECore.instance.isInitialized)
            return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1236", "Device is not initialized")
        if (!MMECore.instance.isRegistered)
            return InMobileResult.errorResult("INMOBILE_SDK_NOT_REGISTERED", "1237", "Device is not registered")

        return coroutineScope<InMobileResult<String>> { SigFileVersionLookup(listType)(this) }
    }

    /**
     * Returns the malware detection state after the init (1328), registration (1329) and
     * entitlement (1285) checks; the lookup runs in a child scope.
     */
    override suspend fun getMalwareDetectionState(): InMobileResult<MalwareLog> {
        if (!MMECore.instance.isInitialized)
            return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1328", "Device is not initialized")
        if (!MMECore.instance.isRegistered)
            return InMobileResult.errorResult("INMOBILE_SDK_NOT_REGISTERED", "1329", "Device is not registered")
        if (!hasEntitlement(Entitlements.INMOBILE) && !hasEntitlement(Entitlements.INAUTHENTICATE))
            return InMobileResult.errorResult("SDK_LICENSE: INMOBILE_NOT_PROVISIONED", "1285", "InMobile is not provisioned for the SDK")

        return coroutineScope<InMobileResult<MalwareLog>> { IApiCoreGetMalwareDetectionStateLookup()(this) }
    }

    /**
     * Every payload method reaches the opaque object core through here, so they all share the one
     * lazily created instance.
     */
    internal fun getOpaqueObjectCore(): IOpaqueObjectCore {
        return opaqueObjectCoreHolder.value
    }



    // Verifies SDK initialization, registration and licensing before fetching the root detection state.
    override suspend fun getRootDetectionState(detectHiddenBinaries: Boolean): InMobileResult<RootLog> {
        if (!MMECore.instance.isInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1313",
                "Device is not initialized",
            )
        }
        if (!MMECore.instance.isRegistered) {
            return InMobileResult.errorResult(
                "INMOBILE_SDK_NOT_REGISTERED",
                "1314",
                "Device is not registered",
            )
        }

        val inMobileEnabled = hasEntitlement(Entitlements.INMOBILE)

        // Updates the shared check counters.
        val checkSum = nextCheckValue() + checkOffset
        // nextCheckValue is 61, so checkSum is 61, and 61 * 61 % 2 is 1. Against checkExpected 0
        // this sets checkFactor and checkExpected to 61.
        if (nextCheckValue() * checkSum % checkModulus != checkExpected) {
            checkFactor = nextCheckValue()
            checkExpected = nextCheckValue()
        }

        // InAuthenticate is read only when InMobile is missing; if neither is present the result
        // is 1285.
        if (!inMobileEnabled) {
            val inAuthEnabled = hasEntitlement(Entitlements.INAUTHENTICATE)
            if (!inAuthEnabled) {
                return InMobileResult.errorResult(
                    "SDK_LICENSE: " + "INMOBILE_NOT_PROVISIONED",
                    "1285",
                    "InMobile is not provisioned for the SDK",
                )
            }
        }

        val rootLogResult = coroutineScope {
            // RootLogFetchLambda receives the hidden-binary flag and runs against this coroutine
            // scope; its result is returned unchanged after the second counter check.
            with(RootLogFetchLambda(detectHiddenBinaries)) { this@coroutineScope() }
        }

        // Updates the shared check counters.
        val factor = checkFactor
        // With checkFactor 61, (0 + 61) * 61 % 2 is 1, which never equals 61, so both fields are
        // set to 61 again.
        if ((checkOffset + factor) * factor % checkModulus != checkExpected) {
            checkFactor = nextCheckValue()
            checkExpected = nextCheckValue()
        }
        return rootLogResult
    }



    /**
     * Handles a server response. The opaque object core opens it, and each object inside is
     * handled by type: lists, versions, entitlements and keys are stored, and versions and
     * messages are collected into the returned map.
     */
    override suspend fun handlePayload(opaqueObject: ByteArray): InMobileResult<Map<String, Any>> {
        if (!MMECore.instance.isInitialized) return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1254", "Device is not initialized")
        if (opaqueObject.isEmpty()) return InMobileResult.errorResult("MISSING_PARAMETER : OPAQUE_OBJECT", "1253", "OpaqueObject is null or empty")
        val core = MMECore.instance

        val coreResult = getOpaqueObjectCore().handlePayload(opaqueObject)
        // Processing stops only when the core failed and also gave no response; a failed result
        // that still has a response is processed like a successful one.
        if (!coreResult.isSuccess && coreResult.result == null) return InMobileResult(error = coreResult.error)

        // The non-null assertion throws if the core reports success without a response.
        val response = coreResult.result!!
        val map: MutableMap<String, Any> = mutableMapOf()

        // Objects are handled in order and unknown types are skipped; a later object can overwrite
        // a map entry set by an earlier one.
        for (obj in response.objs) {
            when (obj.type) {
                "server_signature_list_version" -> {
                    // Only the remote versions are updated here; the local versions change when a
                    // list is actually stored.
                    val d = core.serializer.deserialize(obj.data.toString(), SigFileVersions::class.java)
                    core.storage.putPlainText("remoteRootSigVersion", d.latestRootVersion)
                    core.storage.putPlainText("remoteMwSigVersion", d.latestMalwareVersion)
                    core.storage.putPlainText("remoteLogConfigVersion", d.latestLogConfigVersion)
                }
                "server_instruction_set" -> {
                    // Entitlements and disabled logs are stored as text in the grey box, where
                    // hasEntitlement and generateLogPayload parse them as lists of strings. Replay
                    // settings go to the black box.
                    val d = core.serializer.deserialize(obj.data.toString(), ServerInstructionSet::class.java)
                    core.storage.putString(ColorBoxes.COLORBOX_GREY, "entitlements", d.license.entitlements.toString())
                    core.storage.putString(ColorBoxes.COLORBOX_GREY, "disabledLogs", d.settings.disabledLogs.toString())
                    core.storage.putString(ColorBoxes.COLORBOX_BLACK, "replayDetectionStatus", d.settings.replayDetection.status)
                    // The threshold is multiplied by 1000 before it is stored as text, so 30 is
                    // stored as the string form of 30000.
                    core.storage.putString(ColorBoxes.COLORBOX_BLACK, "replayDetectionThreshold", (d.settings.replayDetection.thresholdTime * 1000).toString())
                }
                "signature_list" -> {
                    val d = core.serializer.deserialize(obj.data.toString(), SignatureData::class.java)
                    // The list is stored first, and then its version is reported under the type
                    // name, with malwareV2 renamed to malware as in handleDeltaResponse.
                    storeSigList(d)
                    // Version is reported under the legacy "malware" type name
                    map[d.type.replace("malwareV2", "malware")] = d.version
                }
                "broadcast_key_set" -> {
                    val mapType = object : TypeToken<HashMap<String, String>>() {}.type
                    val d = core.serializer.deserialize<HashMap<String, String>>(obj.data.toString(), mapType)
                    // Each broadcast key pair is written to the black box and overwrites any value
                    // already stored under the same key.
                    for ((k, v) in d) core.storage.putString(ColorBoxes.COLORBOX_BLACK, k, v)
                }
                "registration_response" -> {
                    val d = core.serializer.deserialize(obj.data.toString(), RegistrationResponse::class.java)
                    // A registration response can carry several lists; each one is stored, and
                    // their versions are merged into the map.
                    d.signatureList.forEach { sl -> storeSigList(sl.data) }
                    map.putAll(d.getVersions())
                    d.broadcastkey?.data?.forEach { (k, v) -> core.storage.putString(ColorBoxes.COLORBOX_BLACK, k, v) }
                }
                "response_delta" -> {
                    map.putAll(handleDeltaResponse(obj))
                }
                "customer_messages" -> {
                    val items = obj.data.asJsonObject.get("items")
                    // The result and messages entries are added only when items is a JSON array;
                    // otherwise this object adds nothing.
                    if (items.isJsonArray) {
                        map.putAll(mapOf("result" to obj.data.toString()))
                        map["messages"] = obj.data.asJsonObject.get("items").toString()
                    }
                }
                "error" -> {
                    val d = core.serializer.deserialize(obj.data.toString(), ErrorData::class.java)
                    // An expired license stops processing at once with 1257: later objects are
                    // skipped and the device is not marked registered. Other error types are only
                    // logged, and processing continues.
                    if (d.type == "license_expired") {
                        return InMobileResult.errorResult("SDK_LICENSE: NOT FOUND", "1257", "SDK license is expired or does not exist")
                    }
                    Bio.e("HandlePayload error: " + d.type)
                }
            }
        }

        // Reached after every object has been processed, even when some were error objects;
        // initialize reads this grey-box flag back on the next run.
        core.storage.putString(ColorBoxes.COLORBOX_GREY, "a_registeredState", "true")
        core.isRegistered = true
        return InMobileResult(true, map)
    }




    /**
     * Reads the stored entitlement list and reports whether it contains the entitlement's value.
     * With nothing stored the answer is defaultToTrue, and with an empty or null list and
     * defaultToTrue set, the answer is true.
     */
    override suspend fun hasEntitlement(entitlement: Entitlements, defaultToTrue: Boolean): Boolean {
        val encodedEntitlements =
            MMECore.instance.storage.getString(ColorBoxes.COLORBOX_GREY, "entitlements")

        val base = firstCode()
        val sum = secondCode() + base
        // firstCode is 0, so 0 * sum % 2 is 0. Only a non-zero expectedRemainder triggers the
        // reset to stateCode 38 and expectedRemainder 0.
        if (firstCode() * sum % modulus != expectedRemainder) {
            stateCode = 38
            expectedRemainder = firstCode()
        }

        if (encodedEntitlements == null) {
            return defaultToTrue
        }

        val typeToken = object : TypeToken<List<String>>() {}.type

        val entitlements = MMECore.instance.serializer.deserialize<List<String>>(
            encodedEntitlements, typeToken
        )

        if (defaultToTrue && entitlements.isNullOrEmpty()) {
            return true
        }

        // Membership is tested with the entitlement's value string, so the match is exact and
        // case-sensitive.
        val response = entitlements.contains(entitlement.value)

        val total = firstCode() + offset
        if (firstCode() * total % modulus != expectedRemainder) {
            stateCode = 75
            expectedRemainder = firstCode()
        }

        return response
    }

    /**
     * Reports biometric enrollment after the initialization check only. Unlike authenticate it
     * needs neither registration nor any entitlement, but it uses the same code 1501.
     */
    override suspend fun isBiometricsEnrolled(): InMobileResult<Boolean> {
        if (!MMECore.instance.isInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1501",
                "Device is not initialized"
            )
        }

        val state = stateCode
        // If stateCode squared mod 2 differs from expectedRemainder, stateCode becomes 49 and
        // expectedRemainder 0. Then (1 + 49) * 49 % 2 is 0, which matches, so the inner reset to
        // 65 and 98 is skipped.
        if ((offset + state) * state % modulus != expectedRemainder) {
            stateCode = 49
            expectedRemainder = firstCode()
            val updated = stateCode
            if ((secondCode() + updated) * stateCode % thirdCode() != expectedRemainder) {
                stateCode = 65
                expectedRemainder = 98
            }
        }

        return coroutineScope {
            biometricsEnrolled()
        }
    }

    /**
     * Compares the given token with the one stored under ia_device_token. The answer is always a
     * successful result whose value tells whether the two are equal.
     */
    override suspend fun isDeviceTokenUpdated(deviceToken: String?): InMobileResult<Boolean> {
        if (!MMECore.instance.isInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "25297",
                "Device is not initialized"
            )
        }

        val storage = MMECore.instance.storage

        val storedDeviceToken = storage.getString(ColorBoxes.COLORBOX_GREY, "ia_device_token")

        val state = stateCode
        if ((offset + state) * state % modulus != expectedRemainder) {
            stateCode = 0
            expectedRemainder = firstCode()
        }

        // A token that equals null is compared as the literal "deviceToken"
        val comparedToken = if (deviceToken == null) "deviceToken" else deviceToken

        val current = stateCode
        // thirdCode is 2, so this is the same parity test; if stateCode squared is odd, stateCode
        // becomes 0 and expectedRemainder 20.
        if ((offset + current) * current % thirdCode() != 0) {
            stateCode = firstCode()
            expectedRemainder = 20
        }

        // equals on the nullable stored value is false when nothing is stored, so a missing stored
        // token reports false.
        return if (!storedDeviceToken.equals(comparedToken)) {
            InMobileResult(true, false)
        } else InMobileResult(true, true)
    }

    /**
     * Runs the counter checks before the initialization check, then reports registration either as
     * a success holding true or as error 1503, never as a false value.
     */
    override suspend fun isRegistered(): InMobileResult<Boolean> {
        val initialized = MMECore.instance.isInitialized

        val state = stateCode
        val shift = offset
        // product is (stateCode + offset) * stateCode, for example 0 for stateCode 0 and 44 * 44 =
        // 1936 for stateCode 44; both tests reset fields only when it is odd.
        val product = (state + shift) * state
        if ((shift + state) * state % modulus != 0) {
            stateCode = 23
            expectedRemainder = firstCode()
        }
        if (product % modulus != 0) {
            stateCode = firstCode()
            expectedRemainder = 17
        }

        if (!initialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1149",
                "Device is not initialized"
            )
        }

        return coroutineScope {
            if (MMECore.instance.isRegistered) {
                InMobileResult(true, true)
            } else {
                InMobileResult.errorResult(
                    "NO_DEVICE_REGISTERED",
                    "1503",
                    "The device has not been registered"
                )
            }
        }
    }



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
    ): InMobileResult<ByteArray> {

        // These parameter errors (1123 and 1124) are raised before anything is reset, so a bad
        // call leaves the current state untouched.
        if (accountGuid == null || (accountGuid.isEmpty())) {
            return InMobileResult.errorResult("MISSING_PARAMETER : ACCOUNT_GUID", "1123",
                "AccountGUID is null or empty during initialize")
        }

        if (serverKeysMessage == null || serverKeysMessage.isEmpty()) {
            return InMobileResult.errorResult("MISSING_PARAMETER : SERVER_KEYS_MESSAGE", "1124",
                "ServerKeysMessage is null or empty during initialize")
        }

        return coroutineScope {
            try {
                // The flags are cleared first; if a later step throws, the SDK stays uninitialized
                // and unregistered.
                MMECore.instance.isInitialized = false
                MMECore.instance.isRegistered = false

                with(MMECore.instance.storage) {
                    // Removing the stored parameters means the following initialize has no earlier
                    // values to compare against.
                    removePlainText("L0D4^32")
                    removePlainText("K9M4b(q")
                    removePlainText("Q@843cU")

                    // The registered state is written as "false" before storage is destroyed.
                    putString(ColorBoxes.COLORBOX_GREY, "a_registeredState", "false")
                }
                MMECore.instance.storage.destroy()
                MMECore.instance.crypto.destroyKey("SDK_RSA_KEYS")
            } catch (e: Exception) {
                // The catch rethrows the same exception, so any failure during the reset leaves
                // upgrade with the flags already cleared.
                throw e
            }

            // Arguments go by position: clientId becomes initialize's applicationId and appId its
            // advertisingId, and checkInitParams keeps its default.
            val initResult = initialize(accountGuid, serverKeysMessage, clientId, appId)
            // A failed initialize is returned as unsuccessful with 25209 put in front of its error
            // code, and registration is not attempted.
            if (!initResult.isSuccess) {
                return@coroutineScope InMobileResult(
                    false,
                    null,
                    initResult.error?.prependCode("25209")
                )
            }

            // Registration runs with no encrypted data and the registration key as the FCM token,
            // and includeDeviceToken is true only when a key is given; its result is upgrade's
            // result.
            return@coroutineScope generateRegistration(
                null,
                registrationKey,
                (registrationKey != null)
            )
        }
    }



    /**
     * Creates a whitebox item after the init (1345) and entitlement (1285) checks;
     * createWhiteboxItem does the work in a child scope with the core, the name, the policies and
     * the data.
     */
    override suspend fun whiteBoxCreateItem(
        name: String,
        data: ByteArray,
        policies: Array<out WhiteboxPolicy>,
    ): InMobileResult<String> {
        val mMECore: IMMECore = MMECore.instance
        if (!mMECore.isInitialized) {
            return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1345", "Device is not initialized")
        }

        // Either entitlement is enough to use the whitebox.
        val isLicensed = hasEntitlement(Entitlements.INMOBILE) ||
            hasEntitlement(Entitlements.INAUTHENTICATE).also {
                // Bookkeeping on the shared counters.
                if (((offset + stateCode) * stateCode) % modulus != expectedRemainder) {
                    // This also block belongs to the InAuthenticate call, which runs only when
                    // InMobile is absent, so this counter check runs only in that case.
                    stateCode = nextStateValue()
                    expectedRemainder = nextStateValue()
                }
            }
        if (!isLicensed) {
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1285",
                "InMobile is not provisioned for the SDK",
            )
        }
        // The counter check after this call runs whatever result coroutineScope returns, and leaves that
        // result unchanged.
        return coroutineScope {
            createWhiteboxItem(mMECore, name, policies, data)
        }.also {
            // Bookkeeping on the shared counters.
            if (((offset + stateCode) * stateCode) % modulusValue() != expectedRemainder) {
                // modulusValue is 2, so this is the usual parity test. A mismatch sets stateCode
                // to 44 and expectedRemainder to 59, and since 44 * 44 % 2 is 0 it never equals
                // 59.
                stateCode = nextStateValue()
                expectedRemainder = 59
            }
        }
    }




    /**
     * Reads a whitebox item's bytes after the init (1379) and entitlement (1285) checks.
     */
    override suspend fun whiteBoxReadItem(name : String, policies : Array<out WhiteboxPolicy>): InMobileResult<ByteArray> {
        val mmeCore = MMECore.instance
        if (!mmeCore.isInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1379",
                "Device is not initialized"
            )
        }

        // Either the InMobile or the InAuthenticate entitlement allows reading whitebox items
        if (!hasEntitlement(Entitlements.INMOBILE) && !hasEntitlement(Entitlements.INAUTHENTICATE)) {
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1285",
                "InMobile is not provisioned for the SDK"
            )
        }
        // The read is wrapped by coroutineScope only after both checks pass, so an uninitialized or
        // unlicensed SDK never reaches MMECore.whiteBoxReadItem.
        return coroutineScope {
            readWhiteboxItem(mmeCore, name, policies)
        }
    }



    /**
     * Updates a whitebox item after the init (1362) and entitlement (1285) checks.
     * WhiteboxStoreCoroutine is called directly rather than through coroutineScope, with the name,
     * the policies, the core and the data.
     */
    override suspend fun whiteBoxUpdateItem(
        name: String,
        data: ByteArray,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<String> {
        val coreInstance = MMECore.instance
        val isInit = coreInstance.isInitialized

        if (!isInit) {

            /**
             * The core has not been initialized yet
             */
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1362",
                "Device is not initialized"
            )
        }
        var hasEntitlement = hasEntitlement(Entitlements.INMOBILE)
        if (!hasEntitlement) {

            /**
             * Fall back to the inauthenticate entitlement
             */
            hasEntitlement = hasEntitlement(Entitlements.INAUTHENTICATE)
            if (!hasEntitlement) {

                /**
                 * Neither entitlement is provisioned for the sdk
                 */
                return InMobileResult.errorResult(
                    "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                    "1285",
                    "InMobile is not provisioned for the SDK"
                )
            }
        }
        return WhiteboxStoreCoroutine(name, policies, coreInstance, data)
    }

    /**
     * Holds the mutable counters shared by every instance and method, the in-memory disclosure
     * map, the version pattern, and the constant keys and codes.
     */
    companion object {

        // Constants of the guard checks; they never change a result.
        @JvmStatic fun firstCode(): Int = 0
        @JvmStatic fun secondCode(): Int = 1
        @JvmStatic fun thirdCode(): Int = 2
        @JvmStatic fun nextStateCode(): Int = 27
        @JvmStatic fun nextCheckValue(): Int = 61
        @JvmStatic fun nextStateValue(): Int = 44
        @JvmStatic fun getRemainderFactor(): Int = 1
        @JvmStatic fun computeStateValue(): Int = 35
        @JvmStatic fun nextState(): Int = 5
        @JvmStatic fun computeStep(): Int = 1
        @JvmStatic fun currentOffset(): Int = 0
        @JvmStatic fun nextBase(): Int = 19
        @JvmStatic fun modulusValue(): Int = 2
        @JvmStatic fun computeStateOffset(): Int = 1
        @JvmStatic fun expectedRemainder(): Int = 0

        /**
         * The same string is read as a literal by validateSameInitParams and removed by
         * unregistration and upgrade.
         */
        internal const val PREF_ACCOUNT_GUID = "K9M4b(q"

        /**
         * The same string is used as a literal by validateSameInitParams, which compares the
         * trimmed server keys message stored under it.
         */
        internal const val PREF_SERVER_KEYS_MSG = "Q@843cU"

        // Disclosure map kept in memory
        internal var disclosureMap: MutableMap<MMEConstants.DISCLOSURES, Boolean>? = null

        // Matches version strings of the form "x.y.z", "x.y" or "x"
        private val versionRegex = Regex("((\\d+)\\.(\\d+)\\.(\\d+))|((\\d+)\\.(\\d+))|(\\d+)")

        // Storage keys
        private const val KEY_ADVERTISING_ID = "a_advertId"

        // Result codes
        private const val RESULT_CODE_INIT_PARAMETER_CHANGED_ERROR = "1108"

        private const val ERROR_INVALID_SERVERKEY_MESSAGE = "1511"
        private const val ERROR_WRONG_SERVERKEY_MESSAGE = "1512"

        // Counters updated alongside the initialization flow
        @JvmField var modulus = 2
        /**
         * modulus, offset, stateCode and expectedRemainder take part in most of the counter
         * checks; expectedRemainder is also changed by the checks that use u12Modulus.
         */
        @JvmField var offset = 0
        @JvmField var stateCode = 0
        @JvmField var expectedRemainder = 0

        /**
         * u12Modulus is 2, and remainderOffset and u7State start at 0; the biometric and
         * device-access checks read them.
         */
        @JvmField
        var u12Modulus = 0x00_00_00_02
        @JvmField
        var remainderOffset = 0
        @JvmField
        var u7State = 0

        @JvmStatic
        fun nextStateA() : Int{
            // Doubles the value, halves it as a Double and truncates back, so stateCode 27 stays
            // 27. A stateCode above half of Int.MAX_VALUE overflows when doubled and comes back
            // negative.
            val nextState = (stateCode * 2) * 0.5
            stateCode = nextState.toInt()
            return stateCode
        }

        @JvmStatic
        fun nextStateB() : Int{
            // Multiplies by 10 and then halves, so 3 becomes 15; values above about 214 million
            // overflow during the multiplication.
            val nextState = (stateCode * 10) / 2
            stateCode = nextState
            return stateCode
        }

        @JvmStatic
        fun nextStateC() : Int{
            // Adds 2 and stores the sum, so 27 becomes 29.
            val nextState = stateCode + 2
            stateCode = nextState
            return stateCode
        }

        /**
         * even, odd, base and extra are read by the unregistration checks; with base 19 their
         * parity test fails, as traced in generateUnRegistration.
         */
        @JvmField
        var even = 2

        @JvmField
        var odd = 0

        @JvmField
        var base = 19

        @JvmField
        var extra = 84

        /**
         * checkModulus, checkOffset, checkFactor and checkExpected are read by the root detection
         * state checks.
         */
        @JvmField
        var checkModulus = 2

        @JvmField
        var checkOffset = 0

        @JvmField
        var checkFactor = 0

        @JvmField
        var checkExpected = 0
    }
}
