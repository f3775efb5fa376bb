package com.belnevio.sse.datacollection

/** A source of device data, asked for one of its values. */
interface IDataSource {
    operator fun <T> get(dataSourceValue: IDataSourceValues): T
    fun <T> getOrNull(dataSourceValue: IDataSourceValues): T?
}
