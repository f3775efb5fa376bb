package com.belnevio.sse.datacollection.sources.values

import com.belnevio.sse.datacollection.IDataSourceValues

/** Values that the Root source answers. */
enum class RootValues : IDataSourceValues {
    ROOT, DEEP_ROOT, SDK_VERSION, ROOT_VERSION, SIGFILE_VERSION
}
