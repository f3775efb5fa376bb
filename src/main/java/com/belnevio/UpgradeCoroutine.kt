/*
 * Checks the required arguments for an account upgrade, runs the upgrade through the shared
 * MMECore instance and passes the outcome to the callback. A null application, blank account GUID
 * or empty server keys message each ends the call early with its own InvalidParameterException
 * code. After the upgrade, a usage counter is stored, and then the callback receives the result
 * and any error.
 */
package com.belnevio

import android.app.Application
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.UpgradeCoroutine(application: Application?, accountGUID: String?, serverKeysMessage: ByteArray?, upgradeType: String?, passwordString: String?, hashType: String?, callback: InMobileCallback<ByteArray>) {
    bio {
        if (application == null) {
            Bio.trace()
            callback.onComplete(null, InvalidParameterException("MISSING_PARAMETER : APP", "1122", "Application is null"))
            // This return leaves the whole function, not just the block, so the upgrade is never
            // attempted with missing input.
            return
        }

        // A GUID of only spaces counts as blank and is rejected the same as null.
        if (accountGUID == null || accountGUID.isBlank()) {
            Bio.trace()
            callback.onComplete(
                data = null,
                error = InvalidParameterException(
                    message = "MISSING_PARAMETER : ACCOUNT_GUID",
                    errorCode = "1123",
                    errorDetails = "AccountGUID is null or empty during initialize"
                )
            )
            return
        }

        if (serverKeysMessage == null || serverKeysMessage.isEmpty()) {
            Bio.trace()
            callback.onComplete(
                data = null,
                error = InvalidParameterException(
                    message = "MISSING_PARAMETER : SERVER_KEYS_MESSAGE",
                    errorCode = "1124",
                    errorDetails = "ServerKeysMessage is null or empty during initialize"
                )
            )
            return
        }
    }

    Bio.trace()
    val result = with(MMECore.instance) {
        // The non-null assertions rely on the three checks above. The other three arguments pass
        // through as given and may be null.
        this.mme.upgrade(application!! ,accountGUID!!,serverKeysMessage!!,upgradeType ,passwordString,hashType)
    }

    Bio.trace()
    bio {
        // Record which upgrade variant was used, depending on whether both optional arguments were given
        if(hashType == null || passwordString == null){
            Bio.trace()
            ApiStats.store("MME:Overloads:upgrade:", "MME:Overloads:upgrade:")
        }else{
            Bio.trace()
            ApiStats.store("MME:upgrade:", "MME:upgrade:")
        }

    }
    Bio.trace()
    bio {
        callback.onComplete(
            data = result.result,
            error = result.error?.also {
                // The upgrade's error code gets 6001 prepended before the callback sees it, while
                // the result is passed on unchanged.
                it.prependCode("6001")
            }
        )
    }
}
