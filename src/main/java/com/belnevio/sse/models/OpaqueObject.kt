package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

/**
 * Serializable container holding a format version, a list of application objects and their metadata.
 *
 * @param version The version of the object format, "1.1" by default
 * @param objs The contained application objects
 * @param metadata The metadata describing the contained objects
 */
data class OpaqueObject(
    @SerializedName("version") var version: String = "1.1",
    @SerializedName("objs") var objs: List<IApplicationObject>,
    @SerializedName("metadata") var metadata: Metadata
){

    /**
     * Compares the same three fields the data class already would, so equality stays tied to
     * version, objs and metadata; any field added later must be added here and in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is OpaqueObject -> false

            version != other.version -> false
            // List equality is element-wise and order-sensitive, relying on each
            // IApplicationObject's own equals.
            objs != other.objs -> false
            metadata != other.metadata -> false

            else -> true
        }
    }

    /**
     * Combines fields with multiplier 31 in declaration order, matching the fields equals
     * compares.
     */
    override fun hashCode(): Int {
        var result = version.hashCode()
        result = 31 * result + objs.hashCode()
        result = 31 * result + metadata.hashCode()
        return result
    }

    override fun toString(): String {

        return "OpaqueObject(version=$version, objs=$objs, metadata=$metadata)"
    }
}
