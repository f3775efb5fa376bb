/*
 * Builds a telephony snapshot holding at most one TelephonyInfoModel, mostly nulls apart from
 * operator codes, country, readable phone type, SIM state and network operator name.
 * captureTelephonyInfo() takes the codes from the SIM operator on a ready GSM phone and from
 * reflected system properties on a CDMA phone. Exceptions are passed to bio() and swallowed, so a
 * wrapper is returned even when the list is empty.
 */
package com.belnevio.sse.datacollection.snapshots

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.TelephonyInfoModel
import com.belnevio.sse.ext.bio

internal object TelephonyInfoSnapshot : ISnapshot {

    override fun getSnapshotType(): Snapshots {
        return Snapshots.TELEPHONY_INFO
    }

    override fun capture(): IDataModel {
        return captureTelephonyInfo()
    }

    @SuppressLint("PrivateApi", "MissingPermission")
    fun captureTelephonyInfo(): ModelListWrapper<TelephonyInfoModel> {
        val appContext = MMECore.instance.appContext

        // Stays empty when the service cast fails or an exception occurs before add(), so callers
        // can receive a wrapper with zero models.
        val telephonyInfoModels = mutableListOf<TelephonyInfoModel>()

        try {
            val telephonyManager =
                appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

            telephonyManager?.run {
                var lteNetCc: String? = null
                var lteNetMnc: String? = null
                var lteSimMnc: String? = null

                // Only a GSM phone with a ready SIM is split here; other GSM states and SIP or
                // unknown types leave all three codes null. Example: simOperator "310260" gives
                // lteNetMnc "310" and lteSimMnc "260"; three characters or fewer leave the country
                // null too.
                if (phoneType == TelephonyManager.PHONE_TYPE_GSM && simState == TelephonyManager.SIM_STATE_READY) {
                    val simOperator = simOperator
                    if (simOperator != null && simOperator.length > 3) {
                        lteNetMnc = simOperator.substring(0, 3)
                        lteNetCc = simCountryIso
                        lteSimMnc = simOperator.substring(3)
                    }
                } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                    // The static SystemProperties.get is called by reflection, so the receiver
                    // passed to invoke is ignored. Failures are caught here so the model is still
                    // added, and the country is set even when the operator is too short to split.
                    try {
                        val c = Class.forName("android.os.SystemProperties")
                        val get = c.getMethod("get", String::class.java)
                        val operator = get.invoke(c, "ro.cdma.home.operator.numeric") as? String
                        lteNetCc = get.invoke(c, "gsm.operator.iso-country") as? String
                        if (operator != null && operator.length > 3) {
                            lteNetMnc = operator.substring(0, 3)
                            lteSimMnc = operator.substring(3)
                        }
                    } catch (e: Exception) {
                        e.bio()
                    }
                }

                // Positional arguments must line up with TelephonyInfoModel's constructor. Inside
                // run the receiver is TelephonyManager, so the SIM mapper is qualified with
                // this@TelephonyInfoSnapshot to avoid resolving to
                // TelephonyManager.getSimState(int).
                telephonyInfoModels.add(
                    TelephonyInfoModel(
                        null,
                        null,
                        lteNetMnc,
                        lteNetCc,
                        lteSimMnc,
                        null,
                        null,
                        null,
                        null,
                        getPhoneType(phoneType),
                        this@TelephonyInfoSnapshot.getSimState(simState),
                        networkOperatorName,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            e.bio()
        }

        return ModelListWrapper(telephonyInfoModels)
    }

    /**
     * Covers five SIM states; any other value, such as not-ready, falls to "Unknown".
     */
    private fun getSimState(simState: Int): String {
        return when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> "Absent"
            TelephonyManager.SIM_STATE_PIN_REQUIRED -> "Pin Required"
            TelephonyManager.SIM_STATE_PUK_REQUIRED -> "Puk Required"
            TelephonyManager.SIM_STATE_NETWORK_LOCKED -> "Network Locked"
            TelephonyManager.SIM_STATE_READY -> "Ready"
            else -> "Unknown"
        }
    }

    /**
     * PHONE_TYPE_NONE and any unlisted value map to "Unknown".
     */
    private fun getPhoneType(phoneType: Int): String {
        return when (phoneType) {
            TelephonyManager.PHONE_TYPE_GSM -> "GSM"
            TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
            TelephonyManager.PHONE_TYPE_SIP -> "SIP"
            else -> "Unknown"
        }
    }
}
