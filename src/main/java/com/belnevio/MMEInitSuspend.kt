/*
 * Validates the initialization inputs, runs the core init as a suspend call and reports the
 * outcome to an InMobileCallback<String>. run() checks the application, account GUID and server
 * keys in that order. On the first missing one it answers with an InvalidParameterException and
 * returns. Otherwise it calls MMECore's init, records an ApiStats entry on success and passes the
 * result and error to the callback.
 */
package com.belnevio

import android.app.Application
import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

internal class MMEInitSuspend(
    private val application: Application?,
    private val accountGuid: String?,
    private val serverKeys: ByteArray?,
    private val extra: String?,
    private val overload: String?,
    private val callback: InMobileCallback<String>
){

    companion object {
        private const val one = 1
        private const val two = 2
        private const val zero = 0
        private const val limit = 86
    }

    fun getLimit(): Int {
        return limit
    }

    fun getTwo(): Int {
        return two
    }

    fun getOne(): Int {
        return one
    }
    fun getZero(): Int {
        return zero
    }
    suspend fun run(){
        try {
            // Checks stop at the first match, so with a null application and a blank GUID only
            // code 1101 is reported.
            when {
                this.application == null -> {
                    Bio.trace()
                    callback.onComplete(
                        null, InvalidParameterException(
                            "MISSING_PARAMETER : APP",
                            "1101",
                            "Application is null during initialize"
                        )
                    )
                    return
                }
                // isNullOrBlank also rejects a GUID made only of whitespace, such as "  ".
                this.accountGuid.isNullOrBlank() -> {
                    Bio.trace()
                    callback.onComplete(
                        null, InvalidParameterException(
                            "MISSING_PARAMETER : ACCOUNT_GUID",
                            "1102",
                            "AccountGUID is null or empty during initialize"
                        )
                    )
                    return
                }
                // An empty key array counts as missing, just as null does.
                this.serverKeys == null || this.serverKeys.isEmpty() -> {
                    Bio.trace()
                    callback.onComplete(
                        null, InvalidParameterException(
                            "MISSING_PARAMETER : SERVER_KEYS_MESSAGE",
                            "1103",
                            "ServerKeysMessage is null or empty during initialize"
                        )
                    )
                    return
                }
            }
        }catch (nme:PackageManager.NameNotFoundException){
        }catch (e:Exception){
            e.bio()
        }


        Bio.trace()
        // extra and overload are passed through as given and may be null.
        val result =
            MMECore.instance.mme.init(
                application!!,
                accountGuid!!,
                serverKeys!!,
                extra,
                overload
            )

        Bio.trace()
        if (result.isSuccess) {

            // The stats key depends only on whether overload is null, and nothing is recorded when
            // init fails.
            if(overload == null){
                ApiStats.store("MME:Overloads:init:", "MME:Overloads:init:")
            } else {
                ApiStats.store("MME:init:", "MME:init:")
            }
        }

        Bio.trace()
        try {
            // Any error gets code 6000 prepended before delivery. Exceptions thrown by the
            // callback are caught here, so run() does not rethrow them.
            callback.onComplete(
                result.result,
                result.error?.also { it.prependCode("6000") }
            )
        }catch (nme:PackageManager.NameNotFoundException){
        }catch (e:Exception){
            e.bio()
        }
    }
}
