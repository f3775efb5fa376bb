/*
 * Computes an emulator-likelihood score once per process and caches it in a single EmulatorData
 * held by this object. getEmulatorData creates the EmulatorData, then runs
 * generateEmulatorDetection, which adds up the hit counts from probes of Build fields, files,
 * getprop output, telephony, Wi-Fi, network interfaces and installed launcher packages. Probes
 * that match a known emulator also write emulatorType into the shared emulatorData, so the last
 * matching probe decides the type. The radio and CPU probes run only when the earlier probes have
 * already scored above zero.
 */
package com.belnevio.sse.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.belnevio.MMEUtilities
import com.belnevio.sse.ext.bio
import com.belnevio.sse.models.EmulatorData
import app.telemetry.RotatingRng
import app.telemetry.StateMixer
import app.telemetry.StringDecryptor
import app.telemetry.XorRng
import kotlinx.coroutines.coroutineScope
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.net.NetworkInterface
import java.util.Locale

@Suppress("unused")
object EmulatorDetection {
    /**
     * Shared cache and side channel: probes write emulatorType into it while scoring, so it must
     * be assigned before generateEmulatorDetection runs.
     */
    private var emulatorData: EmulatorData? = null

    /**
     * Checks and returns emulator data
     *
     * @param application: It is use to context parameter to retrieve computed information
     * @return EmulatorData
     */
    suspend fun getEmulatorData(application: Context): EmulatorData {
        return coroutineScope {
            // Only the first call runs the probes; later calls return the same object, so the
            // score reflects the device as first probed, including a cached -1 if probing failed.
            if (emulatorData == null) {
                // Created before scoring so that probes can record emulatorType on it; the score
                // itself is stored only after every probe has returned.
                emulatorData = EmulatorData()
                emulatorData?.emulatorScore = generateEmulatorDetection(application)
            }
            emulatorData!!
        }
    }

    /**
     * Adds one for each listed path that exists, and each match from the array also sets
     * NOX_PLAYER. Paths without a leading slash resolve against the process working directory. Any
     * exception is passed to bio, and the count reached so far is returned.
     */
    private fun checkEmulatorFiles(): Int {
        var found = 0

        try {
            if (File("").exists()) found++
            if (File("/proc/sys/net/ipv4/tcp_syncookies").exists()) found++
            val noxFiles = arrayOf(
                "fstab.nox",
                "",
                "",
                "storage/emulated/0/Android/data/com.estrongs.android.pop/recomm/setting.download.tmp.tmp"
            )
            for (file in noxFiles) {
                if (File(file).exists()) {
                    found++
                    emulatorData?.emulatorType = EmulatorData.EmulatorType.NOX_PLAYER
                }
            }
        } catch (e: Exception) {
            e.bio()
        }
        return found
    }


    /**
     * Returns 0 without READ_PHONE_STATE. Any exception ends the probe early but keeps the hits
     * counted before it.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun checkTelephony(context: Context): Int {
        var found = 0
        try {
            if (!MMEUtilities.isPermissionEnabled(context, "android.permission.READ_PHONE_STATE")) {
                return found
            }

            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // The device id and subscriber id are read only below Android 10 (Q); from Q onward
            // only the line and voicemail numbers are checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val deviceId = tm.deviceId
                // Compares against the literal fifteen-zero device id; a null id does not match.
                if (deviceId == "000000000000000") found++

                val subscriberId: String? = tm.subscriberId
                if (subscriberId == "") found++
            }
            val ownNumber = tm.line1Number
            val ownNumberFake =
                ownNumber != null && ownNumber.startsWith("")
            if (ownNumberFake) found++

            val voiceMailNumber = tm.voiceMailNumber
            val isVoiceMailTest = voiceMailNumber != null && voiceMailNumber.contains("")
            if (isVoiceMailTest) found++
        } catch (_: Exception) {
        }

        return found
    }

    /**
     * Each test adds independently, so one model string can score several times. The x86 SDK model
     * names also set ANDROID_STUDIO. All tests except the last are case-sensitive.
     */
    private fun checkBuildModel(): Int {
        var found = 0
        if (Build.MODEL.contains("google_sdk")) found++
        if (Build.MODEL.contains("Emulator")) found++
        if (Build.MODEL.contains("Android SDK built for x86") || Build.MODEL.contains("sdk_gphone_x86")) {
            found++
            emulatorData?.emulatorType = EmulatorData.EmulatorType.ANDROID_STUDIO
        }
        if (Build.MODEL.contains(
                "Chrome"
            )
        ) found++
        if (Build.MODEL.lowercase(Locale.getDefault()).contains("")) found++
        return found
    }

    /**
     * Tests overlap. PRODUCT "google_sdk" matches both "sdk" and "google_sdk", adding 2 from those
     * two tests. "sdk_x86" matches both "sdk" and "sdk_x86", also adding 2.
     */
    private fun checkProduct(): Int {
        var found = 0
        if (Build.PRODUCT.contains(
                ""
            )
        ) found++
        if (Build.PRODUCT.contains("sdk")) found++
        if (Build.PRODUCT.contains("google_sdk")) found++
        if (Build.PRODUCT.contains("sdk_x86")) found++
        if (Build.PRODUCT.contains(
                ""
            )
        ) found++

        if (Build.PRODUCT.lowercase(Locale.getDefault()).contains("")) {
            found++
            emulatorData?.emulatorType = EmulatorData.EmulatorType.NOX_PLAYER
        }
        return found
    }

    private fun checkDevice(): Int {
        var found = 0
        if (Build.DEVICE.startsWith("generic")) found++

        return found
    }

    /**
     * The three prefixes exclude each other, so this probe adds at most 1.
     */
    private fun checkFingerprint(): Int {
        var found = 0
        if (Build.FINGERPRINT.startsWith("generic")) found++
        if (Build.FINGERPRINT.startsWith("unknown")) found++
        if (Build.FINGERPRINT.startsWith("chromium")) found++
        return found
    }

    /**
     * Returns 0 without ACCESS_WIFI_STATE. The safe cast turns a missing service into a null
     * wifiInfo, which matches nothing.
     */
    private fun checkWifi(context: Context): Int {
        var found = 0
        if (!MMEUtilities.isPermissionEnabled(context, "android.permission.ACCESS_WIFI_STATE")) {
            return found
        }

        try {
            val wifiManager =
                context.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val wifiInfo = wifiManager?.connectionInfo
            // connectionInfo reports a UTF-8 SSID wrapped in double quotes, so the expected value
            // includes the quotes.
            if (wifiInfo?.ssid == "\"BlueStacks\"") {
                found++
                emulatorData?.emulatorType = EmulatorData.EmulatorType.BLUE_STACKS
            }

            if (wifiInfo?.ssid == "") {
                found++
                emulatorData?.emulatorType = EmulatorData.EmulatorType.NOX_PLAYER
            }
        } catch (e: Exception) {
            e.bio()
        }
        return found
    }

    /**
     * The probe gets the PackageManager through reflection. The class and method names come from
     * StringDecryptor, fed with characters made by XORing random-generator outputs with constants.
     * The forName and getMethod lookups sit outside any try, so a failure there propagates to
     * generateEmulatorDetection, which then returns -1.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun checkLauncherPackages(context: Context): Int {
        var found = 0
        val launchers = arrayListOf(
            "com.google.android.launcher.layouts.genymotion",
            "com.vphone.launcher",
            "com.bignox.app",
            "com.bignox.appcenter",
            "",
            "com.bluestacks",
            "com.bluestacks.home",
            "com.bluestacks.appmart",
            "com.bluestacks.gamepophome",
            "com.bluestacks.filemanager"
        )

        val pmClass =
            Class.forName(
                StringDecryptor.decodeInt(
                    "",
                    (StateMixer.nextInt() xor 0x373f92ae).toChar(),
                    (RotatingRng.nextInt() xor 0x7c6a6956).toChar(),
                    (XorRng.nextInt() xor 0xde1d0977.toInt()).toChar()
                )
            )
        val getPackageManagerMethod = pmClass.getMethod(
            StringDecryptor.decode(
                "",
                (XorRng.nextInt() xor 0xde1d0950.toInt()).toChar(),
                (StateMixer.nextInt() xor 0x373f923d).toChar()
            )
        )
        // InvocationTargetException is unwrapped so that the real cause reaches the outer catch.
        // Any failure to get the manager makes this probe return 0.
        val pm = (try {
            try {
                getPackageManagerMethod.invoke(context)
            } catch (e: InvocationTargetException) {
                throw e.cause!!
            }
        } catch (e: Exception) {
            return found
        }) as PackageManager
        try {
            for (info in launchers) {
                // A package counts only if it has a launch intent and that intent resolves to at
                // least one activity under MATCH_DEFAULT_ONLY. Each resolved package adds one.
                val intent = pm.getLaunchIntentForPackage(info)
                intent?.let {
                    val resolved = pm.queryIntentActivities(
                        it,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )

                    // Packages are checked in list order, so if several are installed, the last
                    // resolved one sets emulatorType.
                    if (resolved.isNotEmpty()) {
                        found++
                        if (info.contains("genymotion")) {
                            emulatorData?.emulatorType = EmulatorData.EmulatorType.GENYMOTION
                        } else if (info.contains("com.vphone.launcher") || info.contains("")) {
                            emulatorData?.emulatorType = EmulatorData.EmulatorType.NOX_PLAYER
                        } else if (info.contains("bluestacks")) {
                            emulatorData?.emulatorType = EmulatorData.EmulatorType.BLUE_STACKS
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return found
        }
        return found
    }

    /**
     * Adds one per interface whose name passes the filter. Any exception returns the count reached
     * so far.
     */
    private fun countNetworkInterfaces(): Int {
        var found = 0
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                if (networkInterface.name.contains("")) found++

            }
        } catch (_: Exception) {
        }
        return found
    }

    /**
     * A null or empty radio version adds 1. getRadioVersion is queried up to three times.
     */
    private fun checkRadioVersion(): Int {
        var found = 0
        if (Build.getRadioVersion() == null ||
            (Build.getRadioVersion() != null && Build.getRadioVersion().isEmpty())
        ) found++
        return found
    }

    /**
     * Both tests can hit, so a brand can add up to 2.
     */
    private fun checkBrand(): Int {
        var found = 0
        if (Build.BRAND.contains("chromium")) found++

        if (Build.BRAND.startsWith("generic")) found++

        return found
    }

    private fun checkManufacturer(): Int {
        var found = 0
        // This is a case-sensitive match, and it is the only Build-field check that sets
        // GENYMOTION.
        if (Build.MANUFACTURER.contains("Genymotion")) {
            found++
            emulatorData?.emulatorType = EmulatorData.EmulatorType.GENYMOTION
        }

        if (Build.MANUFACTURER.contains("chromium")) found++

        return found
    }

    // reads the system properties listed by getprop
    private fun checkSystemProperties(): Int {
        var found = 0
        var bufferedReader: BufferedReader? = null
        try {
            // getprop prints one property per line, and each line is scanned as raw text.
            val process = Runtime.getRuntime().exec("getprop")
            bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            try {
                var line: String?
                if (Build.HARDWARE.contains("goldfish")) found++
                if (Build.HARDWARE.contains("")) found++
                if (Build.HARDWARE.lowercase(Locale.getDefault()).contains("")) {
                    found++
                    emulatorData?.emulatorType = EmulatorData.EmulatorType.NOX_PLAYER
                }
                // Branches are tried in order, and a line that matches an earlier branch is never
                // tested against later ones. For example, a line holding both "net.eth0.dns1" and
                // "GENYMOTION" adds 1 and does not set GENYMOTION. The ro.build.type branch can
                // add 2 for one line.
                while (bufferedReader.readLine().also { line = it } != null) {
                    line?.let {
                        if (it.contains("") ||
                            it.contains("net.eth0.dns1") ||
                            it.contains("init.svc.console") ||
                            it.contains("ro.radio.use-ppp")
                        ) {
                            found++
                        } else if (it.uppercase(Locale.ENGLISH).contains("GENYMOTION") ||
                            it.uppercase(
                                Locale.ENGLISH
                            ).contains("GENYD")
                        ) {
                            found++
                            emulatorData?.emulatorType = EmulatorData.EmulatorType.GENYMOTION
                        } else if (it.contains("rild.libpath")) {
                            // A rild.libpath line counts only when it names the reference RIL
                            // library.
                            if (it.contains(
                                    "/system/lib/libreference-ril.so")
                            ) found++
                        } else if (it.contains("ro.hardware")) {
                            if (it.uppercase(Locale.ENGLISH).contains("GOLDFISH")) found++
                        } else if (it.contains("ro.build.type")) {
                            if (it.contains("userdebug")) found++
                            if (it.contains("")) found++
                        }
                    }
                }
            } finally {
                // The reader is closed in finally even if reading throws; the process is destroyed
                // afterwards. If exec throws, the count reached so far is returned.
                try {
                    bufferedReader.close()
                } catch (e: IOException) {
                    e.bio()
                }
            }
            try {
                process.destroy()
            } catch (_: Exception) {
            }
        } catch (ignored: Exception) {
        }
        return found
    }

    /**
     * Stops at the first line naming an Intel or AMD vendor, so it adds at most 1. use closes the
     * reader, and any failure yields 0.
     */
    private fun checkCpuInfo(): Int {
        var found = 0
        try {
            val cpuInfoFile = File("/proc/cpuinfo")
            if (cpuInfoFile.exists()) {
                BufferedReader(FileReader(cpuInfoFile)).use { reader ->
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        if (line?.contains("GenuineIntel") == true || line?.contains("AuthenticAMD") == true) {
                            found++
                            break
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }

        return found
    }

    /**
     * A match also sets NOX_PLAYER, overwriting any type set by earlier probes.
     */
    private fun checkBootloader(): Int {
        var found = 0;
        if (Build.BOOTLOADER.lowercase(Locale.getDefault()).contains("")) {
            found++;
            emulatorData?.emulatorType = EmulatorData.EmulatorType.NOX_PLAYER
        }
        return found
    }

    /**
     * This probe dereferences emulatorData with !!, and getEmulatorData assigns that field before
     * scoring. A NullPointerException here would reach generateEmulatorDetection's catch and turn
     * the whole score into -1.
     */
    private fun checkBoard(): Int {
        var found = 0
        val targetBoard = ""
        if (Build.BOARD.lowercase(Locale.getDefault()).contains(targetBoard)) {
            found++
            emulatorData!!.emulatorType = EmulatorData.EmulatorType.NOX_PLAYER
        }
        return found
    }

    /**
     * Sums all probe counts. -1 means some exception escaped a probe, which is distinct from a
     * clean 0. Call order also fixes the final type: a Genymotion manufacturer sets GENYMOTION,
     * but a BlueStacks launcher found later overwrites it with BLUE_STACKS.
     */
    private fun generateEmulatorDetection(context: Context): Int {
        var score = 0
        try {
            score += checkEmulatorFiles()
            score += countNetworkInterfaces()
            score += checkFingerprint()
            score += checkBuildModel()
            score += checkProduct()
            score += checkBrand()
            score += checkBoard()
            score += checkBootloader()
            score += checkDevice()
            score += checkManufacturer()
            score += checkSystemProperties()
            score += checkTelephony(context)
            score += checkLauncherPackages(context)
            score += checkWifi(context)
            // Gate: a device scoring 0 here stays at 0 even if its radio version is empty. For
            // example, 1 from fingerprint plus 1 from radio plus 1 from cpuinfo gives 3.
            if (score > 0) {
                score += checkRadioVersion()
                score += checkCpuInfo()
            }
        } catch (e: Exception) {
            return -1
        }
        return score
    }
}
