/*
 * Decides whether the device looks rooted and packs the verdict into a RootLog.
 * getRootDetectionLog loads a JSON signature list from MMECore storage and splits it into su
 * binary paths, hider package names and root-related package names. It then asks the package
 * manager which of those packages have a launchable activity and probes the file system for su
 * binaries. isSuBinaryPresent and computeRootStatus both run shell commands through
 * runShellCommand, which kills each child process after a timeout. A missing signature list and a
 * corrupt one fail with different InMobileException codes, while errors during probing become a
 * COMPROMISED status.
 */
package com.belnevio.sse.utilities

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Build
import app.telemetry.StateMixer
import app.telemetry.RotatingRng
import app.telemetry.SplitMixRng
import app.telemetry.StringDecryptor
import app.telemetry.XorRng
import com.belnevio.InMobileException
import com.belnevio.RootLog
import com.belnevio.sse.core.MMECore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

object RootDetection {

    private val rootSigFile: String

    init {
        // Runs once, on first access to the object, and blocks the calling thread until storage
        // answers; a missing value becomes an empty string.
        rootSigFile = runBlocking {
            MMECore.instance.storage.getPlainText("rootSigListVersion") ?: ""
        }
    }
    const val rootSDKVersion = "5.0.1"

    /**
     * Called outside the try in getRootDetectionLog, so MISSING_ROOT_SIGNATURES reaches the caller
     * unchanged instead of being rewrapped as SIGFILE_CORRUPT.
     */
    private suspend fun loadRootSigFile(): String {
        val storage = MMECore.instance.storage
        val readString: String? = storage.getSigfile("rootSigList")
        if (readString == null || readString.isEmpty()) {
            throw InMobileException("MISSING_ROOT_SIGNATURES", "25256", "Root signature file is null or empty")
        }
        return readString
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun findLaunchablePackages(anyOf: HashSet<String>): MutableList<String> {
        val context = MMECore.instance.appContext
        // Class and method names are produced at run time by StringDecryptor; the invoked result
        // must cast to PackageManager at the end of the expression.
        val pm = Class.forName(StringDecryptor.decodeWithThreeKeys("", (RotatingRng.nextInt() xor 0x7c6a6934).toChar(), (XorRng.nextInt() xor 0xde1d09ab.toInt()).toChar(), (XorRng.nextInt() xor 0xde1d0973.toInt()).toChar())).getMethod(StringDecryptor.decodeWithTwoKeys("", (SplitMixRng.nextInt() xor 0x10b13225).toChar(), (XorRng.nextInt() xor 0xde1d0971.toInt()).toChar()))
        val manager = try {
            pm.invoke(context, *arrayOfNulls<Any>(0))
        } catch (e: InvocationTargetException) {
            // Unwraps the reflection wrapper so callers see the exception the invoked method
            // threw.
            throw e.cause!!
        } as PackageManager
        val installedApps = ArrayList<String>()
        anyOf.forEach { packageName ->
            val launchIntent = manager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                val apps = manager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY)
                if (apps.isNotEmpty()) {
                    installedApps.add(apps[0].activityInfo.applicationInfo.packageName)
                }
            }
        }
        return installedApps
    }

    /**
     * Returns true on a test-keys or dev-keys build tag before touching the file system; otherwise
     * every search directory is paired with every su location.
     */
    private fun isSuBinaryPresent(
        detectHiddenBinaries: Boolean,
        suLocations: List<String>
    ): Boolean {
        // Resolves a static one-argument lookup by decoded names; it is invoked with "PATH" below.
        val getProperty = Class.forName(StringDecryptor.decodeWithThreeKeys("", (StateMixer.nextInt() xor 0x373f9245).toChar(), (StateMixer.nextInt() xor 0x373f92f4).toChar(), (RotatingRng.nextInt() xor 0x7c6a69e4).toChar())).getMethod(StringDecryptor.decodeWithThreeKeys("", (XorRng.nextInt() xor 0xde1d09f5.toInt()).toChar(), (SplitMixRng.nextInt() xor 0x10b132d6).toChar(), (XorRng.nextInt() xor 0xde1d0974.toInt()).toChar()), *arrayOf<Class<*>>(Class.forName(StringDecryptor.decodeWithTwoKeys("", (RotatingRng.nextInt() xor 0x7c6a6961).toChar(), (StateMixer.nextInt() xor 0x373f923c).toChar()))))
        // Used only when the lookup yields null.
        var s = "/system/xbin:/system/bin:/sbin:/vendor/bin:/vendor/xbin:/system/sbin:/system/xbin:/odm/bin:/data/local:/";
        var paths: String? = try {
            getProperty.invoke(null, *arrayOf<Any>("PATH"))
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        } as String?
        if (paths != null) {
            // Appends /data/local and the root directory so they are searched even when PATH omits
            // them.
            paths = "$paths:/data/local:/"
        }
        val checkPaths = paths ?: s
        if (("test-keys" == Build.TAGS) || ("dev-keys" == Build.TAGS)) {
            return true
        }
        for (path in checkPaths.split(":")) {
            for (suLocation in suLocations) {
                // Maps "/" to an empty prefix so locations, which all start with "/", join
                // cleanly: "/" with "/daemonsu" gives "/daemonsu", and "/system/bin" gives
                // "/system/bin/daemonsu".
                val cleanPath = when (path) {
                    "/" -> ""
                    else -> path
                } + suLocation
                val location = File(cleanPath)
                if (location.exists()) {
                    return true
                }
            }
        }
        // Optional deeper scan: lists each search directory and flags a regular file over 10000
        // bytes whose modification time differs from /system/bin/ls, then runs it.
        if (detectHiddenBinaries) {
            val lsLast = File("/system/bin/ls").lastModified()
            for (path in checkPaths.split(":")) {
                val commandOutput = runShellCommand("ls $path")
                if (commandOutput.isNotEmpty()) {
                    for (entry in commandOutput.split("")) {
                        if (!entry.contains("qcamera") && !entry.contains("qmiproxy") && !entry.contains("wifitest") && !entry.contains("app_process")) {
                            val files = File("$path/$entry")
                            val timeDiff = lsLast - files.lastModified()
                            if (files.isFile && files.length() > 10000 && timeDiff != 0L) {
                                // Executes the candidate with the default 50 ms timeout and reads
                                // at most 3 lines.
                                val suTest = runShellCommand("$path/$entry", 3)
                                if (suTest.isNotEmpty() && suTest.contains("") || suTest.contains("SuperSU")) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Watchdog scheduled by runShellCommand; destroying the process ends any blocked read on its
     * output.
     */
    class ProcessKillTask(private val process: Process) : TimerTask() {
        override fun run() {
            process.destroy()
        }
    }

    /**
     * Returns trimmed stdout, or an empty string if exec fails or reading throws. A null readLines
     * reads everything; otherwise up to that many lines are joined with no separator. Each call
     * owns its Timer, which is cancelled in finally so its thread does not outlive the call.
     */
    private fun runShellCommand(cmd: String, readLines: Int? = null, timeoutMs: Long = 50): String {
        var line = ""
        val processKiller = Timer()
        val process: Process
        val reader: BufferedReader
        try {
            process = Runtime.getRuntime().exec(cmd)
            reader = BufferedReader(InputStreamReader(process.inputStream))
        } catch (e: Exception) {
            // No task was scheduled, but the Timer thread already exists and must be stopped.
            processKiller.cancel()
            return line
        }
        try {
            reader.use {
                val processKillTask = ProcessKillTask(process)
                processKiller.schedule(processKillTask, timeoutMs)
                if (null == readLines) {
                    line = reader.readText().trim()
                } else {
                    var output = ""
                    // readLines of 0 runs no iterations and yields an empty string; lines missing
                    // after end of stream are skipped.
                    for (i in 1..readLines) {
                        val readLine = reader.readLine()
                        if (readLine != null) {
                            output += readLine
                        }
                    }
                    line = output.trim()
                }
                // Normal path: wait, destroy, then cancel the watchdog; cancelling after it has
                // already fired has no effect.
                process.waitFor()
                process.destroy()
                processKillTask.cancel()
            }
        } catch (e: Exception) {
        } finally {
            processKiller.cancel()
        }
        return line
    }

    /**
     * Not loaded and no binary gives DEVICE_NOT_ROOTED, or DEVICE_ROOTED_WITH_CLOAK if suhide is
     * found; otherwise CLOAK with suhide, else DEVICE_ROOTED. Example: supolicy "1", binary false,
     * no suhide gives DEVICE_ROOTED.
     */
    private fun computeRootStatus(binary: Boolean): String {
        val supolicy = runShellCommand("getprop supolicy.loaded")
        val suhideBinary = File("sbin/supersu/suhide/suhide")
        var suhide = suhideBinary.exists()
        if (!suhide) {
            // Runs only when the file is absent, with a 1000 ms timeout instead of 50; the output
            // must match that single line exactly.
            suhide = runShellCommand("pm list packages -e suhide", timeoutMs = 1000) == "package:eu.chainfire.suhide"
        }
        return if (supolicy != "1" && !binary) {
            if (!suhide) {
                "DEVICE_NOT_ROOTED"
            } else {
                "DEVICE_ROOTED_WITH_CLOAK"
            }
        } else {
            if (suhide) {
                "DEVICE_ROOTED_WITH_CLOAK"
            } else {
                "DEVICE_ROOTED"
            }
        }
    }

    @Throws(InMobileException::class)
    suspend fun getRootDetectionLog(detectHiddenBinaries: Boolean): RootLog {
        // Expects entry[0] to hold su locations, entry[1] hiders and entry[2] related apps. Only
        // the keys of each object are read; values are ignored.
        val fullJsonString = loadRootSigFile()

        try {
            val rootInfoJson = JSONObject(fullJsonString)
            val entries = rootInfoJson.getJSONArray("entry")
            val suLocationsArray = entries.getJSONObject(0).getJSONArray("")
            val rootHidersArray = entries.getJSONObject(1).getJSONArray("hiders")
            val relatedAppsArray = entries.getJSONObject(2).getJSONArray("related_apps")

            val appsCount = suLocationsArray.length()
            val hidersCount = rootHidersArray.length()
            val relatedAppsCount = relatedAppsArray.length()

            val rootAppsList = HashSet<String>(appsCount + relatedAppsCount)
            val rootHidersList = HashSet<String>(hidersCount)
            val suLocations = ArrayList<String>()

            for (i in 0 until appsCount) {
                val names = suLocationsArray.getJSONObject(i).names() ?: continue
                for (j in 0 until names.length()) {
                    val path = names.getString(j)
                    // Keys starting with "/" are su locations, kept unless they are "/", start
                    // with "//", or are 32 characters or longer. All other keys are package names.
                    if (path.startsWith("/")) {
                        if (path != "/" && !path.startsWith("//") && (path.length < 32)) {
                            suLocations.add(path)
                        }
                    } else rootAppsList.add(path)
                }
            }
            for (i in 0 until hidersCount) {
                val names = rootHidersArray.getJSONObject(i).names() ?: continue
                for (j in 0 until names.length()) {
                    val path = names.getString(j)
                    rootHidersList.add(path)
                }
            }
            for (i in 0 until relatedAppsCount) {
                val names = relatedAppsArray.getJSONObject(i).names() ?: continue
                for (j in 0 until names.length()) {
                    val path = names.getString(j)
                    rootAppsList.add(path)
                }
            }
            // Default locations apply only when the signatures supply no usable path.
            if (suLocations.isEmpty()) suLocations.addAll(listOf("", "/daemonsu", "/amphoras", "/sugote", "", "/suhappy", "/supolicy"))

            var rootedApplications: MutableList<String>? = null
            var hiderApplications: MutableList<String>? = null

            // If either lookup throws, both lists become null, so the app-based verdicts below are
            // skipped and the log gets an empty list. After addAll the logged list includes the
            // hider packages.
            try {
                rootedApplications = findLaunchablePackages(rootAppsList)
                hiderApplications = findLaunchablePackages(rootHidersList)
                rootedApplications.addAll(hiderApplications)
            } catch (ignored: Exception) {
                rootedApplications = null
                hiderApplications = null
            }

            var rootStatus: String
            var reasonCode: String
            try {
                val rootedResult = isSuBinaryPresent(detectHiddenBinaries, suLocations)
                rootStatus = computeRootStatus(rootedResult)
                // Precedence: a binary with hiders gives CLOAK, a binary alone gives ROOTED, then
                // hiders alone, then root apps; only otherwise does computeRootStatus's answer
                // stand. Example: no binary, no apps, suhide found gives DEVICE_ROOTED_WITH_CLOAK.
                rootStatus = when {
                    rootedResult && hiderApplications != null && hiderApplications.isNotEmpty() -> "DEVICE_ROOTED_WITH_CLOAK"
                    rootedResult -> "DEVICE_ROOTED"
                    hiderApplications != null && hiderApplications.isNotEmpty() -> "ROOT_CLOAKER_DETECTED"
                    rootedApplications != null && rootedApplications.isNotEmpty() -> "ROOT_APPLICATIONS_INSTALLED"
                    else -> rootStatus
                }
                reasonCode = "NO_ERROR"
            } catch (e: Exception) {
                // Any probing exception marks the device COMPROMISED; the reason is
                // TAMPER_DETECTED only when the message equals that text exactly.
                rootStatus = "COMPROMISED"
                reasonCode = when {
                    "TAMPER_DETECTED" == e.localizedMessage -> "TAMPER_DETECTED"
                    else -> "INTERNAL_ERROR"
                }
            }

            val storage = MMECore.instance.storage
            // Read fresh from storage with an empty default, not taken from the value cached at
            // init, so it can differ from getSigFileVersion.
            val rootSigVersion = storage.getPlainText("rootSigListVersion", "")
            val rootLog = RootLog(rootSDKVersion, rootSDKVersion, rootSigVersion)
            rootLog.setRootStatus(rootStatus)
            rootLog.setRootReasonCode(reasonCode)
            rootLog.setRootList(rootedApplications?.toList() ?: listOf())
            return rootLog
        } catch (e: Exception) {
            // Any failure in the block, including JSON parse errors or missing keys, is replaced
            // by SIGFILE_CORRUPT, and the original exception is dropped.
            throw InMobileException("SIGFILE_CORRUPT", "25257", "Root signature file is corrupt")
        }
    }

    /**
     * Returns the value captured when the object was first initialized.
     */
    fun getSigFileVersion(): String {
        return rootSigFile
    }
}
