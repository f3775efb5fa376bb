package com.belnevio.sse.models.appobjects

import com.belnevio.sse.models.IApplicationObject
import com.belnevio.sse.models.UbaData
import com.google.gson.annotations.SerializedName

internal data class UbaApplicationObject(
    @SerializedName("type") override var type: String,
    @SerializedName("data") var data: UbaData
) : IApplicationObject
