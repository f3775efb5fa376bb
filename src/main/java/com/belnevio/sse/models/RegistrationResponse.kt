/*
 * Holds a registration reply read through Gson, with signature lists and an optional broadcast key
 * set, and maps each signature type to its version.
 */
package com.belnevio.sse.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RegistrationResponse(

    @SerializedName("signature_lists")
    var signatureList: List<SignatureList>,

    @SerializedName("broadcast_key_set")
    var broadcastkey: BroadcastKey? = null
) {

    @Keep
    data class BroadcastKey(
        var type: String? = null,
        var data: HashMap<String, String>? = null
    )

    /**
     * To construct a map with key->type and value->version
     */
    fun getVersions(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        for (element in signatureList) {
            // Any malwareV2 in a type becomes malware, so both spellings share one key and the
            // later entry wins; a null type throws.
            map[element.data.type!!.replace (
                "malwareV2","malware")] = element.data.version
        }
        return map
    }

}
