/*
 * Builds a delta request payload from the requested fields, the token and the malware sigfile
 * version, then serializes it with the core serializer and returns the bytes; a failed generation
 * passes its error through unchanged.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.sources.DataSources
import com.belnevio.sse.datacollection.sources.values.MalwareValues
import com.belnevio.sse.models.Payload

internal suspend fun fallbackRequest(
    apiCore: ApiCoreImpl,
    fields: List<String> ,
    token: String?
): InMobileResult<ByteArray> {
    // A null entry casts to null and goes to the generator as is.
    val sigfileVersion = MMECore.instance.dataSources[DataSources.MALWARE][MalwareValues.SIGFILE_VERSION] as String?
    val generatedRequest = apiCore.getOpaqueObjectCore().generateDeltaRequestPayload(fields, sigfileVersion, token)
    val result = if (generatedRequest.isSuccess) {
        val serializedRequest = MMECore.instance.serializer.serialize(generatedRequest.result, Payload::class.java)
        InMobileResult(true, serializedRequest.toByteArray())
    } else {
        InMobileResult(error = generatedRequest.error)
    }
    return result
}
