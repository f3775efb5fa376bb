/*
 * Gates creation of the shared UbaSessionManager behind two checks run in order: the core must
 * report the device registered, then a blocking entitlement query must grant UBA, and each failure
 * throws with its own code. Once both pass, init builds the manager from the given context at most
 * once. The instance property only forwards UbaSessionManager.getInstance(), and its result is
 * nullable.
 */
package com.belnevio.uba

import android.content.Context
import android.content.pm.PackageManager
import com.belnevio.SDKLicenseException
import com.belnevio.SdkNotRegisteredException
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.api.Entitlements
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import app.telemetry.UbaSessionManager

object UbaProvider{
    @Throws(
        SdkNotRegisteredException::class,
        SDKLicenseException::class,
        UbaUrlNotSetException::class,
        PackageManager.NameNotFoundException::class
    )
    internal fun init(context: Context){
        val hasUba: suspend CoroutineScope.() -> Boolean = {
            MMECore.instance.api.hasEntitlement(Entitlements.UBA, false)
        }

        if (!MMECore.instance.isRegistered) {
            throw SdkNotRegisteredException("INMOBILE_SDK_NOT_REGISTERED", "60001", "Device is not registered. Please ensure InMobile is registered before using Uba.")
        }

        // runBlocking holds the calling thread until the suspend entitlement lookup returns.
        if (!runBlocking(block = hasUba)){
            throw SDKLicenseException("SDK_LICENSE: UBA_NOT_PROVISIONED", "60002", "Uba is not provisioned for the SDK")
        }

        // Create the shared session manager only once
        if (UbaSessionManager.instance == null) {
            synchronized(UbaSessionManager.lockInit) {
                // The second null check inside the lock stops two concurrent callers from each
                // constructing a manager.
                if (UbaSessionManager.instance == null) {
                    UbaSessionManager.instance = UbaSessionManager(context)
                }
            }
        }
    }

    @JvmStatic
    val instance: Uba?
        get() {
            return UbaSessionManager.getInstance()
        }
}
