package com.belnevio.sse.datacollection.snapshots.models

import com.belnevio.sse.datacollection.IDataModel
import com.google.gson.annotations.SerializedName

/** The models of one snapshot, carried as a list in the aggregate log. */
data class ModelListWrapper<T>(@SerializedName("list") val list: List<T>? = emptyList()) : IDataModel {
    override fun cast(): ModelListWrapper<T> = this

    fun isNotEmpty(): Boolean = !list.isNullOrEmpty()

    operator fun get(index: Int): T = list!![index]
}
