package com.belnevio.sse.datacollection

import com.belnevio.sse.datacollection.sources.DataSources

/** Gives the data source of each kind. */
interface IDataSourceRepository {
    operator fun get(dataSource: DataSources): IDataSource
}
