/*
 * Describes the registration payload that Gson maps to and from JSON, with each property under its
 * @SerializedName key. Only the two public key strings lack defaults, so every constructor call
 * must supply them. The companion object holds mutable integers and static functions that return
 * fixed integers, and the data class reads none of them.
 */
package com.belnevio.sse.models.appobjectdata

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.models.IAppObjectData
import com.belnevio.sse.models.NameValuePair

/**
 * This entity is the AppObject Data used for registration.
 */
data class RegistrationAppObjData (

        @SerializedName("type")
        override var type: String? = "registration",

        @SerializedName("publicSigningKey")
        var publicSigningKey: String,

        @SerializedName("publicEncryptionKey")
        var publicEncryptionKey: String,

        @SerializedName("accountGUID")
        var accountGUID: String? = null,

        @SerializedName("status")
        var status: String? = "new",

        @SerializedName("broadcastSupported")
        var broadcastSupported: Boolean? = false,

        @SerializedName("supportsRegResponse")
        var supportsRegResponse: Boolean? = false,

        @SerializedName("sdkVersion")
        var sdkVersion: String = "Android-MME-10.4.0",

        @SerializedName("wifiMacAddress")
        var wifiMacAddress: String? = "02:00:00:00:00:00",

        @SerializedName("p2pAddress")
        var p2pAddress: String? = null,

        @SerializedName("ia_id_3")
        var iaId3: String? = null,

        @SerializedName("platform")
        var platform: String = "Android",

        @SerializedName("requireSiglist")
        var requireSiglist: Boolean? = false,

        @SerializedName("pid")
        var pid: Array<NameValuePair>? = null


) : IAppObjectData {
    companion object {
        /**
         * These fields are var, so any caller may reassign them, and their initial values hold
         * only until then.
         */
        @JvmField
        var stateOne = 1
        @JvmField
        var stateNinetyThree = 93
        @JvmField
        var stateGate = 0
        @JvmField
        var stateModulus = 2

        /**
         * Each function returns a literal and reads none of the fields above, so reassigning those
         * fields leaves these results unchanged.
         */
        @JvmStatic
        fun constantZero(): Int {
            return 0
        }

        @JvmStatic
        fun constantTwo(): Int {
            return 2
        }

        @JvmStatic
        fun constantNinetyNine(): Int {
            return 99
        }

        @JvmStatic
        fun constantOne(): Int {
            return 1
        }
    }
}
