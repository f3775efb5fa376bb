package com.belnevio.sse.datacollection.sources.values

import com.belnevio.sse.datacollection.IDataSourceValues

/** Values that the ActivityService source answers. */
enum class ActivityServiceValues : IDataSourceValues {
    RUNNING_PROCESSES, RUNNING_TASKS
}
