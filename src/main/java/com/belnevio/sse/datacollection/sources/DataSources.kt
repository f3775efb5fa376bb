package com.belnevio.sse.datacollection.sources

/** The kinds of data source. */
enum class DataSources {
    GPS,
    MALWARE,
    ACCELEROMETER,
    ACTIVITY_SERVICE,
    FRIDA,
    ROOT
}
