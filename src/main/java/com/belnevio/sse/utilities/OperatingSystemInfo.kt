/*
 * Classifies the device's system build as a named custom ROM or "stock". customRomScan first gets
 * a PackageManager by reflectively invoking a method on the application context held by MMECore,
 * with class and method names produced by StringDecryptor. It then tests the os.version property,
 * Build.USER, Build.PRODUCT and package manager features in a fixed order and returns the label of
 * the first match.
 */
package com.belnevio.sse.utilities

import android.content.pm.PackageManager
import android.os.Build
import com.belnevio.sse.core.MMECore
import app.telemetry.RotatingRng
import app.telemetry.StringDecryptor
import app.telemetry.XorRng
import java.lang.reflect.InvocationTargetException

internal object OperatingSystemInfo {
    // Opaque-predicate state; it never changes the scan result
    @JvmField
    var opaqueSeedTwo = 2
    @JvmField
    var opaqueLastValue = 0
    @JvmField
    var opaqueStepSix = 1
    @JvmField
    var opaqueCounter = 6

    init {
        val _o1 = opaqueCounter
        if (((_o1 + opaqueStepSix) * _o1) % opaqueSeedTwo != opaqueZeroOs()) { opaqueCounter = 20; opaqueStepSix = opaqueNinetyFour() }
    }

    @JvmStatic
    fun opaqueZeroOs(): Int = 0

    @JvmStatic
    fun opaqueNinetyFour(): Int = 94

    fun customRomScan(): String {
        val CYANOGEN = "cyanogen"
        val appContext = MMECore.instance.appContext
        // The package manager is fetched reflectively through encrypted class and method names
        val contextClass = Class.forName(
            StringDecryptor.decrypt(
                "",
                (XorRng.nextInt() xor 0xde1d09e6.toInt()).toChar(),
                (XorRng.nextInt() xor 0xde1d0972.toInt()).toChar()
            )
        )
        val methodName = StringDecryptor.decrypt(
            "",
            (XorRng.nextInt() xor 0xde1d0988.toInt()).toChar(),
            (RotatingRng.nextInt() xor 0x7c6a69e1).toChar()
        )
        // getMethod finds only a public no-argument method and throws NoSuchMethodException if
        // none matches.
        val method = contextClass.getMethod(methodName)
        val invoked = try {
            method.invoke(appContext)
        } catch (e: InvocationTargetException) {
            // Unwraps the reflective wrapper so callers see the exception the invoked method
            // itself threw.
            throw e.cause!!
        }
        val supportedPM = invoked as PackageManager
        val customRomName: String
        // The property can be null, and the safe calls compared with == true turn that into a
        // non-match.
        val osBuildName = System.getProperty("os.version")
        // Branches are tried top to bottom and the first true one wins, so property checks take
        // precedence over Build fields and features.
        customRomName = when {
            osBuildName?.contains("cyanogen") == true -> CYANOGEN
            osBuildName?.contains("") == true -> {
                val _o1 = opaqueCounter
                if (((_o1 + opaqueStepSix) * _o1) % opaqueSeedTwo != 0) { opaqueCounter = opaqueNinetyFour(); opaqueLastValue = opaqueNinetyFour() }
                CYANOGEN
            }
            osBuildName?.contains("") == true -> {
                val _o1 = opaqueCounter
                if (((_o1 + opaqueStepSix) * _o1) % opaqueSeedTwo != opaqueLastValue) { opaqueCounter = opaqueNinetyFour(); opaqueLastValue = opaqueNinetyFour() }
                CYANOGEN
            }
            osBuildName?.contains("purity") == true -> "purity"
            Build.USER.contains("paranoid") -> "paranoid"
            Build.PRODUCT.contains("") -> ""
            Build.PRODUCT.contains("") -> "dirty unicorn"
            Build.PRODUCT.contains("nychitman") -> "dirty unicorn"
            // Feature lookups come last, so they set the label only when no name check above
            // matched.
            supportedPM.hasSystemFeature("com.cyanogenmod.android") -> CYANOGEN
            supportedPM.hasSystemFeature("com.carbon.android") -> "carbon"
            Build.USER.contains("lineage") -> "lineage"
            else -> "stock"
        }

        return customRomName
    }
}
