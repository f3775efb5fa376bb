/*
 * Holds a delta's type plus its from and to versions, which Gson reads from the snake_case JSON
 * keys from_version and to_version.
 */
package com.belnevio.sse.models.appobjectdata

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.models.IAppObjectData

data class DeltaAppObjData(
    override var type: String?,
    @SerializedName("from_version")
    val fromVersion: String?,
    @SerializedName("to_version")
    val toVersion: String? = null
) : IAppObjectData
