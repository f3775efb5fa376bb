package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.core.ids.IDs
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.hardware.camera2.CameraManager
import android.hardware.display.DisplayManager
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.SpoofHistoryModel
import com.belnevio.sse.datacollection.sources.DataSources
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.permissionsGranted
import com.belnevio.sse.ext.stripIsoControlChars
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Captures device identifiers, cell info, location and mock location state
 * for spoof screening.
 */
object SpoofHistorySnapshot : ISnapshot {

    val Zero = 0
    val Two = 2
    val One = 1
    val Ninety = 90

    private val requiredPermissions = listOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        )

    /**
     * Linux-specific: read the kernel boot id. Returns "0" on failure.
     */
    private fun getBootId(): String {
        try {
            // Reads the boot id through a shell process rather than a File read; any failure,
            // including a missing file, ends in the catch and yields "0".
            val process = Runtime.getRuntime().exec("cat /proc/sys/kernel/random/boot_id")
            val bufferedReader = BufferedReader(
                InputStreamReader(process.inputStream))
            // waitFor runs inside use, after readText has drained stdout, so the reader is still
            // open while the process exits and is closed afterwards.
            val log = bufferedReader.use {
                it.readText().trim().also {
                    process.waitFor()
                }
            }
            // Caps the result at 50 characters so unexpected output cannot grow the field.
            return log.take(50)
        }
        catch (e: Exception) {
            e.bio()
        }
        return "0"
    }

    @SuppressLint("MissingPermission")
    private fun getCdmaInfo(): Pair<String?, String?> {
        val context = MMECore.instance.appContext
        var cdmaLat = null as String?
        var cdmaLong = null as String?
        val telManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        try {
            // Without all three permissions both values stay null, the same result as a non-CDMA
            // phone.
            if (!context.permissionsGranted(requiredPermissions)) return Pair(cdmaLat, cdmaLong)
            if (telManager == null || telManager.allCellInfo == null ||
                telManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                return Pair(cdmaLat, cdmaLong)
            } else {
                // If several CDMA cells are reported, the last one in the list wins.
                for (info in telManager.allCellInfo) {
                    if (info is CellInfoCdma) {
                        cdmaLat = info.cellIdentity.latitude.toString()
                        cdmaLong = info.cellIdentity.longitude.toString()
                    }
                }
            }
        } catch (e: Exception) {
            e.bio()
        }
        return Pair(cdmaLat, cdmaLong)
    }

    private fun getFactoryResetTime(): String {
        try {
            // The last-modified time of this sysfs directory is used as the reset time;
            // File.lastModified returns 0 when the path is missing, which formats as the epoch in
            // local time.
            val file = File("/sys/class/android_usb")
            val lastModifiedMillis = file.lastModified()
            // Z renders the offset as, for example, +0530, so the fallback below uses the same
            // shape with -0000.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
            return dateFormat.format(lastModifiedMillis)
        } catch (e: Exception) {
            e.bio()
        }
        return "1970-01-01T00:00:00-0000"
    }

    @SuppressLint("MissingPermission")
    internal fun getGsmInfo(): Pair<String?, String?> {
        val context = MMECore.instance.appContext
        var gsmLac = null as String?
        var gsmCid = null as String?
        val telManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        try {
            // The pair is returned as (cid, lac), not in the order the variables are declared.
            if (!context.permissionsGranted(requiredPermissions)) return Pair(gsmCid, gsmLac)
            if (telManager == null || telManager.allCellInfo == null ||
                telManager.phoneType != TelephonyManager.PHONE_TYPE_GSM) {
                return Pair(gsmCid, gsmLac)
            } else {
                // As with CDMA, the last GSM cell in the list overwrites any earlier one.
                for (info in telManager.allCellInfo) {
                    if (info is CellInfoGsm) {
                        gsmCid = info.cellIdentity.cid.toString()
                        gsmLac = info.cellIdentity.lac.toString()
                    }
                }
            }
        } catch (e: Exception) {
            e.bio()
        }
        return Pair(gsmCid, gsmLac)
    }

    internal fun getNumberOfCameras(): Int {
        try {
            val cameraManager =
                MMECore.instance.appContext.getSystemService(Context.CAMERA_SERVICE)
                        as? CameraManager ?: return 0
            // A null id list falls through to the final return, so the result is 0 both on error
            // and when no list is available.
            cameraManager.cameraIdList?.let {
                return it.size
            }
        } catch (e: Exception) {
            e.bio()
        }
        return 0
    }

    internal fun getScreenSize(): Point {
        val displayMetrics = DisplayMetrics()
        val context = MMECore.instance.appContext
        var display: Display? = null
        try {
            val displayService =
                context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
            // A missing display service or an empty displays array throws here and sends control
            // to the window manager fallback.
            display = displayService!!.displays[0]
        } catch (e: Exception) {
            // Fall back to the window manager's default display
            val windowService =
                context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            display = windowService?.defaultDisplay
        }
        // Use getRealMetrics to get *real* display resolution, taking into consideration fixed UI
        // at the bottom or top of the screen (soft or physical), tablet soft buttons, and the status
        // bar.
        display?.getRealMetrics(displayMetrics)
        // If no display was found, the metrics keep their defaults and the returned point is built
        // from them.
        return Point(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    override fun capture(): ModelListWrapper<SpoofHistoryModel> {
        val core = MMECore.instance
        val ioScope = core.scopeIO
        // Every source below is started on the IO scope before any result is awaited, so they run
        // concurrently and the total wait is about the slowest source rather than the sum.
        val p2p1Deferred = ioScope.async { p2pAddressFromOs(core) }
        val p2p2Deferred = ioScope.async { p2pAddressFromIpCmd(core) }
        val p2p3Deferred = ioScope.async { p2pAddressNetInterfaceHash(core) }
        val p2p4Deferred = ioScope.async { p2pAddressFileLocHash(core) }
        val bootIdDeferred = ioScope.async { getBootId() }
        // Factory reset time is read synchronously on the calling thread; it never throws, since
        // failures already fall back to the epoch string.
        val factoryResetTime = getFactoryResetTime().stripIsoControlChars()
        val gsfIdDeferred = ioScope.async { with(GsfIdCapture(core)) { capture() } }
        val drmDeferred = ioScope.async { core.ids[IDs.Drm].idFromCacheOrNull() }
        val androidIdDeferred = ioScope.async { core.ids[IDs.Android].idFromCacheOrNull() }
        val resilientIdDeferred = ioScope.async { resilientIdLookup(core) }
        val numCamDeferred = ioScope.async { getNumberOfCameras() }
        val screenSizeDeferred = ioScope.async { getScreenSize() }
        val mockLocationDeferred = ioScope.async { checkMockLocation(core) }
        // Both location lookups share the GPS data source; which one applies is decided inside
        // locationGps and locationWifi.
        val locDataSource = core.dataSources[DataSources.GPS]
        val gpsLocDeferred = ioScope.async { with(LocationGpsCapture(locDataSource)) { capture() } }
        val wifiLocDeferred = ioScope.async { with(LocationWifiCapture(locDataSource)) { capture() } }
        val advertisingIdDeferred = ioScope.async { core.ids[IDs.Advertising].idFromCacheOrNull() }
        val cdmaInfoDeferred = ioScope.async { getCdmaInfo() }
        val gsmInfoDeferred = ioScope.async { getGsmInfo() }

        // runBlocking blocks the caller until every deferred has been awaited inside model, so
        // capture must not be called on a thread where blocking is not allowed.
        val model = runBlocking {
            with(SpoofHistoryModelBlock(
                wifiLocDeferred, gpsLocDeferred,
                cdmaInfoDeferred, gsmInfoDeferred,
                numCamDeferred, screenSizeDeferred,
                bootIdDeferred,
                p2p1Deferred, p2p2Deferred, p2p3Deferred, p2p4Deferred,
                mockLocationDeferred,
                androidIdDeferred, advertisingIdDeferred, gsfIdDeferred, drmDeferred,
                resilientIdDeferred, factoryResetTime
            )) { model() }
        }
        return ModelListWrapper(listOf(model))
    }


    var phaseState = 19
    var modulus = 2
    var unitOffset = 1
    var phaseTarget = 0

    override fun getSnapshotType(): Snapshots {
        return Snapshots.SPOOF_HISTORY
    }
}
