/*
 * Holds an IAppObjectData record of six nullable string fields, each defaulting to null so callers
 * can set any subset.
 */
package com.belnevio.sse.models.appobjectdata

import com.belnevio.sse.models.IAppObjectData

data class InAuthenticateAppObjData (
        override var type: String?= null,
        var deviceToken: String? = null,
        var confirmationId: String? = null,
        var response: String?= null,
        var priority: String? = null,
        var eventId: String? = null): IAppObjectData {

    /**
     * Prints every field as name=value in constructor order, with a null field shown as the text
     * null.
     */
    override fun toString(): String {
        return "InAuthenticateAppObjData(type=$type, " +
                "deviceToken=$deviceToken, " +
                "confirmationId=$confirmationId, " +
                "response=$response, " +
                "priority=$priority, " +
                "eventId=$eventId)"
    }
}
