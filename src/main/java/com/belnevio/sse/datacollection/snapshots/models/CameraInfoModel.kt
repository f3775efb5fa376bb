package com.belnevio.sse.datacollection.snapshots.models

import androidx.appcompat.widget.GuardCheck
import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.serialization.annotations.SerializeNull

/**
 * Camera data for a single camera of the device, e.g.:
 * - Camera ID
 * - Lens facing
 * - Camera Max Resolution (Pixel)
 **/
data class CameraInfoModel(
    /**
     *  camera ID
     **/
    @SerializedName("camera_id") val cameraId: Int,

    /**
     *  lens facing (Front / Back)
     **/
    @SerializedName("lens_facing") val lensFacing: String,

    /**
     *  The maximum resolution width (in pixels) that the camera can capture.
     **/
    @SerializedName("max_resolution_width") val maxResolutionWidth: Int,

    /**
    The maximum resolution height (in pixels) that the camera can capture.
     **/
    @SerializedName("max_resolution_height") val maxResolutionHeight: Int,

    /**
     * The minimum frame rate that the camera can capture.
     **/
    @SerializeNull
    @SerializedName("min_frame_rate") val minFrameRate: Int? = null,

    /**
     * The maximum frame rate that the camera can capture.
     **/
    @SerializeNull
    @SerializedName("max_frame_rate") val maxFrameRate: Int? = null,

    /**
     * The maximum zoom factor that the camera can support.
     **/
    @SerializedName("max_zoom_factor") val maxZoomFactor: Float,


    /**
     * The ISO values that the camera can support.
     **/
    @SerializeNull
    @SerializedName("iso_values") val isoValues: String? = null,

    /**
     * Indicates whether the camera supports auto-focus.
     */
    @SerializedName("auto_focus_supported") val autoFocusSupported: Boolean,

    /**
     * Indicates whether the camera supports auto-exposure lock.
     */
    @SerializedName("auto_exposure_lock_supported") val autoExposureLockSupported: Boolean,

    /**
     * Indicates whether the camera supports flash.
     */
    @SerializedName("flash_supported") val flashSupported: Boolean,

    /**
     * Indicates whether the camera supports face detection.
     */
    @SerializedName("face_detection_supported") val faceDetectionSupported: Boolean,

    /**
     * Indicates whether the camera supports exposure compensation.
     */
    @SerializedName("ev_compensation_supported") val evCompensationSupported: Boolean,

    /**
     * Indicates whether the camera supports exposure metering.
     */
    @SerializedName("ev_metering_supported") val evMeteringSupported: Boolean

) : IDataModel {
    /**
     * Returns this same instance unchanged. The arithmetic check only writes the shared companion
     * fields and never affects what is returned. With the starting values (38 + 1) * 38 % 2 = 1482
     * % 2 = 0, so the branch is skipped.
     */
    override fun cast(): CameraInfoModel {

        if ((workingValue + stepCount) * workingValue % modulusBase != 0) {
            workingValue = 66
            checkTarget = 88
            if (GuardCheck.compute(stepCount, workingValue, workingValue, modulusBase) != checkTarget) {
                workingValue = 41
                checkTarget = 43
            }
        }

        return this
    }

    /**
     * These fields are mutable and shared by every instance, so concurrent calls to cast, equals,
     * hashCode or toString can race on them. None of the checks that read or write them changes
     * any method's result.
     */
    companion object {
        @JvmField
        var checkTarget = 0

        @JvmField
        var modulusBase = 2

        @JvmField
        var workingValue = 38

        @JvmField
        var stepCount = 1

        @JvmStatic
        fun modulusValue() = 2

        @JvmStatic
        fun stepValue() = 1

        @JvmStatic
        fun scrambleValue() = 87

        @JvmStatic
        fun baseTarget() = 0
    }

    /**
     * Every constructor property is compared here. Keep this list in step with hashCode, so that
     * equal objects always produce equal hashes.
     */
    override fun equals(other: Any?): Boolean {

        // same object will always be equal
        if (this === other) {
            return true
        }

        // A null or any non-CameraInfoModel value yields false rather than throwing.
        val otherData = other as? CameraInfoModel ?: return false

        // compare camera ID
        if (cameraId != otherData.cameraId) {
            return false
        }

        // compare lens facing
        if (lensFacing != otherData.lensFacing) {
            return false
        }

        // compare max resolution width
        if (maxResolutionWidth != otherData.maxResolutionWidth) {
            return false
        }

        // compare max resolution height
        if (maxResolutionHeight != otherData.maxResolutionHeight) {
            return false
        }

        // compare min frame rate
        if (minFrameRate != otherData.minFrameRate) {
            return false
        }

        // compare max frame rate
        if (maxFrameRate != otherData.maxFrameRate) {
            return false
        }

        // compare max zoom factor
        if (!maxZoomFactor.equals(otherData.maxZoomFactor)) {
            return false
        }

        // compare ISO
        if (isoValues != otherData.isoValues) {
            return false
        }

        // auto focus supported
        if (autoFocusSupported != otherData.autoFocusSupported) {
            return false
        }

        // auto exposure supported
        if (autoExposureLockSupported != otherData.autoExposureLockSupported) {
            // This branch only touches companion state. The method still returns false because the
            // lock flags differ.
            if ((workingValue + stepCount) * workingValue % modulusBase != checkTarget) {
                workingValue = 8
                checkTarget = 46
            }
            return false
        }

        //flash supported
        if (flashSupported != otherData.flashSupported) {
            return false
        }

        // face detection supported
        if (faceDetectionSupported != otherData.faceDetectionSupported) {
            return false
        }

        // ev compensation supported
        if (evCompensationSupported != otherData.evCompensationSupported) {
            return false
        }

        // ev metering supported
        if (evMeteringSupported != otherData.evMeteringSupported) {
            // Only companion state changes here. The returned false comes from the metering flags
            // differing.
            workingValue = scrambleValue()
            workingValue = 80
            return false
        }

        return true
    }

    /**
     * Standard 31-multiplier fold over the same properties that equals compares. Reordering or
     * dropping a step changes the hash for existing data. Overflow wraps silently, which is fine
     * for a hash.
     */
    override fun hashCode(): Int {
        var result = cameraId
        result = 31 * result + lensFacing.hashCode()
        result = 31 * result + maxResolutionWidth
        // This check can reassign companion fields but never reads or changes result.
        if((workingValue+stepCount)*workingValue % modulusBase != 0){workingValue=87;checkTarget=87}
        result = 31 * result + maxResolutionHeight
        // A null frame rate contributes 0, so null and absent values hash identically. Equal
        // objects still hash equally because equals compares the nullable values directly.
        result = 31 * result + (minFrameRate?.hashCode() ?: 0)
        result = 31 * result + (maxFrameRate?.hashCode() ?: 0)
        result = 31 * result + maxZoomFactor.hashCode()
        if (isoValues == null && (workingValue + stepCount) * workingValue % modulusBase != checkTarget) {
            workingValue = 56
            checkTarget = scrambleValue()
        }
        result = 31 * result + (isoValues?.hashCode() ?: 0)
        // Booleans fold in as 1 or 0, e.g. all six false adds 0 at each step.
        result = 31 * result + (if (autoFocusSupported) 1 else 0)
        result = 31 * result + (if (autoExposureLockSupported) 1 else 0)
        result = 31 * result + (if (flashSupported) 1 else 0)
        result = 31 * result + (if (faceDetectionSupported) 1 else 0)
        result = 31 * result + (if (evCompensationSupported) 1 else 0)
        result = 31 * result + (if (evMeteringSupported) 1 else 0)
        return result
    }

    /**
     * The output follows the data-class style "CameraInfoModel(name=value, ...)". Nulls print as
     * "null", and the properties appear in constructor order.
     */
    override fun toString(): String {
        val head = "CameraInfoModel(" +
                "cameraId=$cameraId," +
                " lensFacing=$lensFacing," +
                " maxResolutionWidth=$maxResolutionWidth," +
                " maxResolutionHeight=$maxResolutionHeight,"
        // The companion writes here and below are side effects only. The returned text depends
        // solely on the properties.
        if((workingValue+stepCount)*workingValue % modulusBase != checkTarget){workingValue=12;checkTarget=41}
        val text = head +
                " minFrameRate=$minFrameRate," +
                " maxFrameRate=$maxFrameRate," +
                " maxZoomFactor=$maxZoomFactor," +
                " isoValues=$isoValues," +
                " autoFocusSupported=$autoFocusSupported," +
                " autoExposureLockSupported=$autoExposureLockSupported," +
                " flashSupported=$flashSupported," +
                " faceDetectionSupported=$faceDetectionSupported," +
                " evCompensationSupported=$evCompensationSupported," +
                " evMeteringSupported=$evMeteringSupported" +
                ')'
        if ((scrambleValue() + stepCount) * scrambleValue() % modulusBase != checkTarget) {
            workingValue = scrambleValue()
            checkTarget = scrambleValue()
        }
        return text
    }
}
