package com.belnevio.sse.datacollection

/** A value that a data source answers. */
interface IDataSourceValues
