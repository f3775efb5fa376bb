package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.ids.IDeviceId
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.ext.base64Decode
import com.belnevio.sse.models.ServerKeys
import ud.f0

class ApiCoreImpl : IApiCore {

	companion object

	// handles case where device token is empty and needs to be read and updated in ssss
	private suspend fun handleDeviceIdentifiers(): InMobileResult<String?> {
		val colorBox = ColorBoxes.COLORBOX_BLACK
		val mmeCore = MMECore.getInstance()
		val ds = mmeCore.ids.get(IDs.Android)
		val storage = mmeCore.storage

		// Check if already exists
		if (!storage.exists(colorBox, ds.storageKey)) {
			// not stored yet, so store the cached id
			if (ds.idOrNull() == null) {
				return InMobileResult.errorResult(
					"EXCEPTION: INITIALIZATION FAILED", "25209", "Failed to initialize"
				)
			}
			mmeCore.storage.putString(colorBox, ds.storageKey, ds.idFromCache())
		}

		// Reads the stored identifier inside a child coroutine scope
		return f0.b {
			val token = mmeCore.storage.getString(colorBox, mmeCore.ids.get(IDs.Android).storageKey)
			InMobileResult(token)
		}
	}

	/**
	 * Does nothing when the key is already stored or the id is null; no error is reported.
	 */
	private suspend fun storeIdIfNeeded(colorBox: ColorBoxes, id: IDeviceId) {
		val mmeCore = MMECore.getInstance()
		if (!mmeCore.storage.exists(colorBox, id.storageKey)) {
			id.idOrNull()?.let {
				mmeCore.storage.putString(colorBox, id.storageKey, it)
			}
		}
	}

	private fun verifyServerKeys(
		serverKeys: ServerKeys
	): InMobileResult<Boolean?> {
		// This embedded key is the only key used to verify serverKeys; the signature must come
		// from its matching private key.
		val ssePublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtWAU5R4madXmWy+9j0oUvJU6g0+2e3YZHAFOoYwj55g0j9f2FIbgdKWzSu/6re7NodctM+uuDV2WPp1s9t1Z+eJnvxU6Xv0mkM4wHbD78aqw+HHPQrw2JSbbQZcUzUgjwrBgca2cyEWnxuXeGt3SJDJJGvt6t5xWYApZLxH7x+Wf51LWHSaDME1I/aMKD+UbweN/ZH8QlO1dfXDaCzfB1ZPegpoIXV1NkrYBrA5tWsqVwaI725RMo7Lxy8Fb9T7nn8Hx76/SwysNVfMIQkDcBywWPPMfetuPZCeLiVgCClrpfyzz80cHVlK4UO+XPLmYgiTiRdoAPg2qj0IPKNvqrQIDAQAB"
		val rawSSEPublicKey = ssePublicKey.base64Decode()
		val pbkSignature = serverKeys.signature.base64Decode()

		// Step 1 - check the signature of APPENDED(signing key, encryption key, newline)
		var pbkData = serverKeys.signingPubKey + serverKeys.encryptionPubKey + "\n"
		var verificationResult = MMECore.getInstance().crypto.verifySignature(
			rawSSEPublicKey, pbkData.toByteArray(), pbkSignature
		)

		// Step 2 - check the opaque object signature of APPENDED(signing key, encryption key)
		if (!verificationResult) {
			// Signatures over the keys with no trailing newline are accepted through the
			// opaque-object check, so both signing forms pass verification.
			pbkData = serverKeys.signingPubKey + serverKeys.encryptionPubKey
			verificationResult = MMECore.getInstance().crypto.verifyOpaqueObjectSignature(
				rawSSEPublicKey, pbkData.toByteArray(), pbkSignature
			)
		}

		return InMobileResult(verificationResult)
	}
}
