/*
 * Reads Camera2 characteristics for each camera the system reports and returns them as a list of
 * CameraInfoModel entries inside a ModelListWrapper. A call to capture goes through
 * captureCameras, which makes a fresh list and hands it to populateCameraInfo. populateCameraInfo
 * asks the CameraManager for each camera id and uses the small private helpers to turn each
 * characteristic into a model field, with a default wherever a key is missing. An exception while
 * reading one camera drops only that camera, while a failure in the service lookup or the id
 * listing leaves the list as filled so far.
 */
package com.belnevio.sse.datacollection.snapshots

import android.annotation.TargetApi
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Build
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.CameraInfoModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.ext.bio

/**
 * Captures camera sensor metadata (resolution, frame rates,
 * sensor capabilities) for every camera on the device.
 */
object CameraSnapshot : ISnapshot {

    var unitValue = 0x1
    var divisorValue = 0x2
    /**
     * Evaluated once when the object is initialized: 0x2 shl 5 gives 64, and later changes to
     * divisorValue do not update it.
     */
    var seedValue = divisorValue shl 5
    var checkValue = 0

    fun getDefaultSeed(): Int {
        return 89
    }

    fun getTwo(): Int {
        return 2
    }

    fun getZero(): Int {
        return 0
    }

    fun getOne(): Int {
        return 1
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getMaxResolution(streamConfigMap: StreamConfigurationMap?): Pair<Int, Int> {
        if (streamConfigMap == null) {
            return Pair(0, 0)
        }
        val sizes = streamConfigMap.getOutputSizes(ImageFormat.JPEG)
        if (sizes.isNullOrEmpty()) {
            return Pair(0, 0)
        }
        val maxW = sizes.maxOf { it.width }
        val maxH = sizes.maxOf { it.height }
        return Pair(maxW, maxH)
    }

    override fun capture(): IDataModel? {
       return captureCameras()
    }

    private fun getAeLockSupported(cameraCharacteristics: CameraCharacteristics): Boolean {
        // A missing key is treated as not supported.
        return cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE) ?: false
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getIsoValues(cameraCharacteristics: CameraCharacteristics): String? {
        // Formats the sensitivity range as "min,max"; for example, 100..3200 becomes "100,3200".
        // Returns null when the key is absent.
        val isoRange =
            cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
                ?: return null
        val minISO = isoRange.lower
        val maxISO = isoRange.upper
        return "$minISO,$maxISO"
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getLensFacing(cameraCharacteristics: CameraCharacteristics): String {
        val facingRaw = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
        // LENS_FACING_EXTERNAL and a missing value both map to "Unspecified".
        return when (facingRaw) {
            CameraCharacteristics.LENS_FACING_FRONT -> "Front"
            CameraCharacteristics.LENS_FACING_BACK -> "Back"
            else -> "Unspecified"
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getMinMaxFps(
        cameraCharacteristics: CameraCharacteristics,
        streamConfigMap: StreamConfigurationMap?
    ): Pair<Int?, Int?> {
        if (streamConfigMap == null) {
            return Pair<Int?, Int?>(null, null)
        }
        val capabilities =
            cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
        if (capabilities != null) {
            if (!capabilities.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO)) {
                return Pair<Int?, Int?>(null, null)
            }
        }
        val ranges = streamConfigMap.highSpeedVideoFpsRanges
        if (ranges.isNullOrEmpty()) {
            return Pair(null, null)
        }
        val minFps = ranges.minOfOrNull { it.lower }
        val maxFps = ranges.maxOfOrNull { it.upper }
        return Pair(minFps, maxFps)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun populateCameraInfo(cameraInfoList: MutableList<CameraInfoModel>) {
        try {
            val context = MMECore.instance.appContext
            // If the service is not a CameraManager, the method returns and the list stays empty.
            val cameraManager = context.getSystemService(
                Context.CAMERA_SERVICE
            ) as? CameraManager ?: return
            val cameraIds = cameraManager.cameraIdList
            if (cameraIds == null) {
                return
            }
            for (id in cameraIds) {
                // This per-camera try lets one bad camera be skipped while the loop continues with
                // the next id.
                try {
                    val cameraCharacteristics =
                        cameraManager.getCameraCharacteristics(id)

                    val lensFacing = getLensFacing(cameraCharacteristics)

                    val streamConfigMap = cameraCharacteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                    )

                    val maxResPair = getMaxResolution(streamConfigMap)

                    val minMaxFPS = getMinMaxFps(
                        cameraCharacteristics,
                        streamConfigMap
                    )
                    // A device with no reported maximum digital zoom is recorded as 0f.
                    val digitalZoom = cameraCharacteristics.get(
                        CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM
                    ) ?: 0f

                    val isoValues = getIsoValues(cameraCharacteristics)

                    val autoFocusModes =
                        cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
                    // True only when plain AUTO is among the modes; a camera that lists only
                    // continuous focus modes gets false.
                    val autoFocus =
                        autoFocusModes?.contains(CaptureRequest.CONTROL_AF_MODE_AUTO) ?: false

                    val aeLockSupported = getAeLockSupported(cameraCharacteristics)

                    val flashAvailable = cameraCharacteristics.get(
                        CameraCharacteristics.FLASH_INFO_AVAILABLE
                    ) ?: false

                    // Face detection counts as present when the maximum face count is nonzero, and
                    // a missing key is read as 0.
                    val faceDetection = (cameraCharacteristics.get(
                        CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT
                    )
                        ?: 0) != 0
                    //Returns an interval in exposureValue compensation steps used to adjust the AE sensitivity
                    val exposureRange = cameraCharacteristics.get(
                        CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE
                    )
                    val maxExposureValue= exposureRange?.upper
                    val minExposureValue = exposureRange?.lower
                    // Supported only when the range exists and neither bound is 0; -12..12 gives
                    // true, and 0..0 or 0..6 give false.
                    val exposureCompensationSupported = when (exposureRange) {
                        null -> {
                            false
                        }
                        else -> when {
                            maxExposureValue == 0 -> false
                            minExposureValue == 0 -> false
                            else -> true
                        }
                    }
                    // A missing value counts as supported
                    val maxAFRegions = cameraCharacteristics.get(
                        CameraCharacteristics.CONTROL_MAX_REGIONS_AF
                    ) != 0

                    // id.toInt() throws on a non-numeric camera id, and the inner catch then
                    // leaves that camera out.
                    cameraInfoList.add(
                        CameraInfoModel(
                            id.toInt(), lensFacing,
                            maxResPair.first, maxResPair.second,
                            minMaxFPS.first,
                            minMaxFPS.second,
                            digitalZoom,
                            isoValues,
                            autoFocus,
                            aeLockSupported,
                            flashAvailable,
                            faceDetection,
                            exposureCompensationSupported,
                            maxAFRegions
                        )
                    )
                } catch (e: Exception) {
                    e.bio()
                }
            }
        } catch (e: Exception) {
            e.bio()
        }
    }

    /**
     * Each call builds a new list, so nothing carries over between captures; the wrapper is empty
     * when no camera could be read.
     */
    fun captureCameras(): ModelListWrapper<CameraInfoModel> {
        val cameraInfoList = ArrayList<CameraInfoModel>()
        populateCameraInfo(cameraInfoList)
        return ModelListWrapper(cameraInfoList)
    }

    override fun getSnapshotType(): Snapshots {
        // Tags this snapshot's data as the camera-info kind.
        return Snapshots.CAMERA_INFO
    }
}
