package com.belnevio.sse.datacollection.sources.values

import com.belnevio.sse.datacollection.IDataSourceValues

/** Values that the Frida source answers. */
enum class FridaValues : IDataSourceValues {
    FRIDA_DETECTION
}
