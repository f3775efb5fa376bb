package com.belnevio.sse.models.appobjects

import com.belnevio.sse.models.IApplicationObject
import com.belnevio.sse.models.appobjectdata.GdisAppObjData
import com.google.gson.annotations.SerializedName

internal data class GdisApplicationObject(
    @SerializedName("type") override var type: String,
    @SerializedName("data") var data: GdisAppObjData
) : IApplicationObject
