/*
 * Holds display measurements and settings as one immutable value that Gson serializes, using the
 * snake_case key where a field is annotated and the property name otherwise. Every field defaults
 * to zero or null, so any subset of values can be given.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

data class ScreenInfoModel(
    @SerializedName("bounds_height")
    val boundsHeight: Int = 0,
    @SerializedName("bounds_width")
    val boundsWidth: Int = 0,
    @SerializedName("size_height")
    val height: Int = 0,
    @SerializedName("size_width")
    val width: Int = 0,
    @SerializedName("color_depth")
    val colorDepth: Int = 0,
    val orientation: String? = null,
    val density: Int = 0,
    @SerializedName("density_dpi")
    val densityDpi: Float = 0.0F,
    @SerializedName("scaled_density")
    val scaledDensity: Float = 0.0F,
    val xdpi: Float = 0.0F,
    val ydpi: Float = 0.0F,
    @SerializedName("user_interface_style")
    val userInterfaceStyle: String? = null
) : IDataModel {

    /**
     * Returns this same instance typed as ScreenInfoModel to meet the IDataModel contract; no copy
     * is made.
     */
    override fun cast(): ScreenInfoModel {
        return this
    }

}
