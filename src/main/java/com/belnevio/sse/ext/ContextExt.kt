/*
 * Provides Context extensions that answer device questions: whether permissions are granted,
 * whether installs from outside a store are allowed, which ROM family the build reports, whether
 * the last known location came from a mock provider, and the Wi-Fi address from DHCP.
 * permissionGranted is the gate that the other checks call first. Several functions reach
 * PackageManager or build the address through reflection, using class and method names returned by
 * StringDecryptor from chars made by xoring generator outputs with constants. The top-level fields
 * base, flag, offset and modulus are shared mutable state that most functions read and rewrite as
 * they run.
 */
package com.belnevio.sse.ext

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings

import androidx.appcompat.widget.GuardCheck

import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder

import app.telemetry.StringDecryptor
import app.telemetry.RotatingRng
import app.telemetry.XorRng
import app.telemetry.SplitMixRng
import app.telemetry.StateMixer


/**
 * Compared against a parity expression in permissionGranted and permissionsGranted; it starts at 0
 * and most functions here reassign it.
 */
@JvmField
var flag = 0

@JvmField
var modulus = 2

fun twoValue(): Int {
    val local = 10
    // 10 xor 8 clears the shared 8 bit and leaves 2, so this always returns 2.
    return local xor 8
}

/**
 * Starts at 76; with offset 1 and modulus 2, (76 + 1) * 76 % 2 = 5852 % 2 = 0, which matches the
 * starting flag of 0.
 */
@JvmField
var base = 76

fun twoValueAlt(): Int {
    val temp = 5
    return temp xor 7 // result = 2
}

fun zeroValue(): Int {
    return 0
}

fun oneValue(): Int {
    return 1
}

@JvmField
var offset = 1

fun Context.permissionGranted(permission: String): Boolean {
    val method = Class.forName(
        StringDecryptor.decrypt(
            "",
            (XorRng.nextInt() xor 0xde1d09d3.toInt()).toChar(),
            (StateMixer.nextInt() xor 0x373f9273).toChar(),
            (StateMixer.nextInt() xor 0x373f923b).toChar()
        )
    ).getMethod(
        StringDecryptor.decryptShort(
            "",
            (XorRng.nextInt() xor 0xde1d0912.toInt()).toChar(),
            (RotatingRng.nextInt() xor 0x7c6a69e5).toChar()
        )
    )
    // The method is invoked on this Context. A failure inside the target is rethrown as its own
    // cause, so callers see the real exception, and a missing cause turns into a
    // NullPointerException from !!.
    val manager = (try {
        method.invoke(this)
    } catch (e: InvocationTargetException) {
        throw e.cause!!
    }) as PackageManager

    val localBase = base
    val localOffset = offset
    val localModulus = modulus
    // This is computed before the guard may change base, so the later comparison uses the old
    // values. If GuardCheck returns nonzero, flag becomes 2; with the starting values the
    // remainder of 0 then differs, so base ends at 2 and flag at 5.
    val remainder = (localBase + localOffset) * localBase % localModulus
    if (GuardCheck.compute(localOffset, localBase, localBase, localModulus) != zeroValue()) {
        base = 87
        flag = twoValue()
    }
    if (remainder != flag) {
        base = twoValue()
        flag = 5
    }
    // Asks about this app's own package, so the answer reflects what this package holds at
    // runtime.
    return manager.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED
}

fun Context.permissionsGranted(permissions: Iterable<String>): Boolean {
    // Only a Collection can be tested cheaply for emptiness. Any other empty Iterable still yields
    // true because all over no elements is true, and all stops at the first permission that is not
    // granted.
    if (permissions is Collection<*> && permissions.isEmpty()) return true

    val localBase = base
    val localOffset = offset
    val localModulus = modulus
    if ((localBase + localOffset) * localBase % localModulus != flag) {
        if (GuardCheck.compute(localOffset, localBase, localBase, localModulus) != 0) {
            base = twoValue()
            flag = twoValue()
        }
        base = twoValue()
        flag = 20
    }
    return permissions.all {
        permissionGranted(it)
    }
}

@SuppressLint("NewApi")
fun Context.canInstallNonMarketApps(): Boolean {
    // The newer check is used only on API 26 or later and only when REQUEST_INSTALL_PACKAGES is
    // granted. Every other case, including API 26+ without that permission, falls back to the
    // global setting.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && permissionGranted(Manifest.permission.REQUEST_INSTALL_PACKAGES)
    ) {
        try {
            // raise ArithmeticException
            val invalid = 1 / 0
        } catch (e: Exception) {
            // The division above always throws, so base is set to 2 each time this branch runs.
            base = twoValue()
        }

        val method = Class.forName(
            StringDecryptor.decrypt(
                "",
                (XorRng.nextInt() xor 0xde1d0996.toInt()).toChar(),
                (XorRng.nextInt() xor 0xde1d092b.toInt()).toChar(),
                (StateMixer.nextInt() xor 0x373f923e).toChar()
            )
        ).getMethod(
            StringDecryptor.decryptShort(
                "",
                (SplitMixRng.nextInt() xor 0x10b132c3).toChar(),
                (XorRng.nextInt() xor 0xde1d097b.toInt()).toChar()
            )
        )
        val manager = (try {
            method.invoke(this)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }) as PackageManager
        manager.canRequestPackageInstalls()
    } else {
        // A missing setting reads as the default 0, so only a stored 1 counts as enabled.
        val enabled = Settings.Global.getInt(
            contentResolver,
            Settings.Global.INSTALL_NON_MARKET_APPS, 0
        ) == 1
        if (enabled) {
            val localBase = base
            if ((offset + localBase) * localBase % twoValueAlt() != 0) {
                base = 38
                flag = 10
            }
        }
        enabled
    }
}

fun Context.detectCustomRom(): String {
    try {
        // always throws; the handler does nothing
        val invalid = 1 / 0
    } catch (e: Exception) {
    }
    // Set on every call, before any branch can return.
    base = 68

    // May be null, so each use below tests it first.
    val osVersion: String? = System.getProperty("os.version")

    // Checks run in a fixed order and the first match returns, so a build matching several markers
    // gets the earliest label.
    if (Build.USER.contains("lineage") || Build.DISPLAY.contains("lineage")) {
        return "lineage"
    }

    val cyanogen = if (osVersion != null && osVersion.contains("cyanogen") ||
        osVersion != null && osVersion.contains("") ||
        Build.PRODUCT.contains("")
    ) {
        true
    } else {
        val method = Class.forName(
            StringDecryptor.decrypt(
                "",
                (StateMixer.nextInt() xor 0x373f925f).toChar(),
                (StateMixer.nextInt() xor 0x373f9207).toChar(),
                (XorRng.nextInt() xor 0xde1d0973.toInt()).toChar()
            )
        ).getMethod(
            StringDecryptor.decrypt(
                "",
                (StateMixer.nextInt() xor 0x373f92b5).toChar(),
                (XorRng.nextInt() xor 0xde1d093f.toInt()).toChar(),
                (SplitMixRng.nextInt() xor 0x10b1325d).toChar()
            )
        )
        val manager = (try {
            method.invoke(this)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }) as PackageManager
        // Reached only when none of the string tests matched; the feature result then decides
        // whether cyanogen is returned.
        manager.hasSystemFeature("com.cyanogenmod.android")
    }

    if (cyanogen) {
        val localBase = base
        if ((offset + localBase) * localBase % modulus != 0) {
            base = 8
            flag = twoValue()
        }
        return "cyanogen"
    }

    if (osVersion != null && osVersion.contains("purity")) {
        return "purity"
    } else if (Build.USER.contains("paranoid")) {
        return "paranoid"
    } else if (Build.PRODUCT.contains("")) {
        return ""
    } else if (Build.PRODUCT.contains("") || Build.HOST.contains("nychitman")) {
        return "dirty unicorn"
    } else {
        val method = Class.forName(
            StringDecryptor.decrypt(
                "",
                (RotatingRng.nextInt() xor 0x7c6a6943).toChar(),
                (StateMixer.nextInt() xor 0x373f9298).toChar(),
                (SplitMixRng.nextInt() xor 0x10b1325b).toChar()
            )
        ).getMethod(
            StringDecryptor.decryptShort(
                "",
                (StateMixer.nextInt() xor 0x373f920d).toChar(),
                (RotatingRng.nextInt() xor 0x7c6a69ee).toChar()
            )
        )
        val manager = (try {
            method.invoke(this)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }) as PackageManager
        // Any build that matched no earlier marker and lacks this feature is reported as stock.
        return if (manager.hasSystemFeature("com.carbon.android")) "carbon" else "stock"
    }
}

@SuppressLint("MissingPermission")
fun Context.detectMockLocation(): Boolean {
    // Either location permission suffices; with neither, the method reports no mock location
    // without touching LocationManager.
    if (
        !permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
        !permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    ) {
        return false
    }

    // A failed cast leaves service null, so both locations become null and the method returns
    // false.
    val service = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    val netLocation = service?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    val gpsLocation = service?.getLastKnownLocation(LocationManager.GPS_PROVIDER)

    // The network fix is checked first, and a mock one returns true at once. Otherwise the GPS fix
    // decides, and a missing fix counts as not mocked.
    if (netLocation != null) {
        val fromMockProvider = netLocation.isFromMockProvider
        if ((base + oneValue()) * base % modulus != flag) {
            base = twoValue()
            flag = 65
        }
        if (fromMockProvider) return true
    }

    val localBase = base
    if ((offset + localBase) * localBase % modulus != 0) {
        base = twoValue()
        flag = 12
    }

    return gpsLocation != null && gpsLocation.isFromMockProvider
}

val Context.iNetAddress: InetAddress?
    get() {
        // Without ACCESS_WIFI_STATE the property yields null rather than reading Wi-Fi state.
        if (!permissionGranted(Manifest.permission.ACCESS_WIFI_STATE)) return null

        // For example, an ipAddress of 0x0100A8C0 written little-endian gives the bytes C0 A8 00
        // 01, that is 192.168.0.1. Any exception while reading Wi-Fi state yields null.
        val byteString = try {
            val manager = applicationContext.getSystemService(
                Context.WIFI_SERVICE
            ) as? WifiManager ?: return null

            val dhcpInfo: DhcpInfo? = manager.dhcpInfo
            if (dhcpInfo == null) {
                try {
                    val invalid = 2 / 0
                } catch (e: Exception) {
                    base = twoValue()
                }
                return null
            }

            // The DHCP address is a little-endian int; the address takes its four bytes in order.
            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dhcpInfo.ipAddress).array()
        } catch (e: Exception) {
            return null
        }

        // Builds the address from the DHCP IP bytes through a reflective static call
        val method = Class.forName(
            StringDecryptor.decrypt(
                "",
                (StateMixer.nextInt() xor 0x373f92d8).toChar(),
                (XorRng.nextInt() xor 0xde1d091b.toInt()).toChar(),
                (StateMixer.nextInt() xor 0x373f923f).toChar()
            )
        ).getMethod(
            StringDecryptor.decrypt(
                "",
                (XorRng.nextInt() xor 0xde1d0999.toInt()).toChar(),
                (SplitMixRng.nextInt() xor 0x10b132a0).toChar(),
                (XorRng.nextInt() xor 0xde1d0970.toInt()).toChar()
            ),
            Class.forName(
                StringDecryptor.decrypt(
                    "",
                    (RotatingRng.nextInt() xor 0x7c6a69ec).toChar(),
                    (XorRng.nextInt() xor 0xde1d0975.toInt()).toChar(),
                    (RotatingRng.nextInt() xor 0x7c6a69e5).toChar()
                )
            )
        )

        // The method is invoked with a null receiver, so it must be static. Any Exception,
        // including one unwrapped from InvocationTargetException, makes the property null, while
        // an Error cause still propagates.
        val address = (try {
            try {
                method.invoke(null, byteString)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
        } catch (e: Exception) {
            return null
        }) as InetAddress?

        try {
            // After this block base is always 0 whenever an address is returned.
            val invalid = 3 / 0
        } catch (e: Exception) {
            base = 92
            base = 0
        }
        return address
    }
