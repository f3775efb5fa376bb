package com.belnevio.sse.datacollection.sources.values

import com.belnevio.sse.datacollection.IDataSourceValues

/** Values that the Accelerometer source answers. */
enum class AccelerometerValues : IDataSourceValues {
    SNAPSHOT, ACC_GYRO_DATA
}
