package com.belnevio.sse.utilities

import com.belnevio.sse.InMobileResult

/** Checks that the libraries the SDK needs are on the class path. */
internal object CheckExistsReqDependencies {
    private val required = listOf(
        "com.google.gson.Gson",
        "okhttp3.OkHttpClient",
        "kotlinx.coroutines.CoroutineScope"
    )

    fun checkSDKDependencies(): InMobileResult<String> {
        for (name in required) {
            try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                return InMobileResult.errorResult("MISSING_DEPENDENCY", "1105", "Missing dependency $name")
            }
        }
        return InMobileResult(true, "SUCCESS")
    }
}
