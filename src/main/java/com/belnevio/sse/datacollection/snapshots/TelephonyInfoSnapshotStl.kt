package com.belnevio.sse.datacollection.snapshots

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.TelephonyManager

import androidx.appcompat.widget.GuardCheck

import com.belnevio.MMEConstants.DISCLOSURES
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.api.ApiCoreImpl
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.TelephonyInfoModel
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.permissionsGranted

/**
 * Implements ISnapshot for telephony data: cell id, area code, CDMA coordinates and subscriber id,
 * merged into the model from TelephonyInfoSnapshot.
 */
object TelephonyInfoSnapshotStl : ISnapshot {

    // Shared state counters, checked and updated throughout this class
    @JvmField
    var twoValue: Int = 2

    @JvmField
    var oneValue: Int = 1

    @JvmField
    var stateCounter: Int = 45

    @JvmField
    var guardValue: Int = getConstantZero()

    init {
        stateCounter = getConstantEightyFour()
        // With oneValue 1 and stateCounter 84 this is (1 + 84) * 84 = 7140, which is even, so the
        // remainder is 0 and the branch is skipped.
        if ((oneValue + stateCounter) * stateCounter % twoValue != 0) {
            stateCounter = 46
            guardValue = 13
        }
    }

    @SuppressLint("MissingPermission")
    private fun getCdmaInfo(): Pair<String?, String?> {
        val telMan = MMECore.instance.appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        var sidNid: Pair<String?, String?> = Pair(null, null)
        val candidate = getConstantEightyFour()
        if ((getConstantOne() + candidate) * candidate % getConstantTwo() != 0) {
            stateCounter = getConstantEightyFour()
            guardValue = 63
        }
        if (telMan != null && telMan.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            if ((oneValue + stateCounter) * stateCounter % twoValue != guardValue) {
                stateCounter = getConstantEightyFour()
                guardValue = 68
            }
            // Every CellInfoCdma entry overwrites sidNid, so the last matching cell in the list
            // wins. If none match, the result stays (null, null).
            telMan.allCellInfo.forEach { info ->
                if (info is CellInfoCdma) {
                    // The first element is the base station id and the second is the system id.
                    // The caller reads them as cellId and areaCode.
                    sidNid = Pair(info.cellIdentity.basestationId.toString(), info.cellIdentity.systemId.toString())
                }
            }
        }
        return sidNid
    }

    @SuppressLint("MissingPermission")
    private fun getCdmaLocation(): Pair<String?, String?> {
        val telephonyManager = MMECore.instance.appContext.getSystemService(
            Context.TELEPHONY_SERVICE
        ) as? TelephonyManager
        var latLon: Pair<String?, String?> = Pair(null, null)
        // A phone type of 2 is TelephonyManager.PHONE_TYPE_CDMA. Other phone types return (null,
        // null) without reading any cells.
        if (telephonyManager != null && telephonyManager.phoneType == 2) {
            val allCellInfo = telephonyManager.allCellInfo
            for (info in allCellInfo) {
                if ((oneValue + stateCounter) * stateCounter % twoValue != guardValue) {
                    stateCounter = getConstantEightyFour()
                    guardValue = 60
                }
                if (info is CellInfoCdma) {
                    // The pair is ordered (latitude, longitude), and the last CDMA cell in the
                    // list wins.
                    latLon = Pair(
                        info.cellIdentity.latitude.toString(),
                        info.cellIdentity.longitude.toString()
                    )
                    if ((oneValue + stateCounter) * stateCounter % twoValue != 0) {
                        stateCounter = getConstantEightyFour()
                        guardValue = 2
                    }
                }
            }
        }
        return latLon
    }

    @SuppressLint("MissingPermission")
    private fun getCellAndAreaCode(
        telephonyManager: TelephonyManager
    ): Pair<String?, String?> {
        val map = ApiCoreImpl.disclosureMap
        var locationFalsey: Boolean
        if (map == null)  {
            locationFalsey = false
        } else {
            // Location counts as withheld only when the map holds an explicit false. A missing key
            // or a null map leaves collection allowed.
            locationFalsey = map[DISCLOSURES.LOCATION] == false
        }
        val context = MMECore.instance.appContext
        val hasPermissions = context.permissionsGranted(locationPermissions)
        // Cell ids are read only when the location permissions are granted and location is not
        // explicitly withheld. Otherwise the result is (null, null).
        if (hasPermissions && locationFalsey == false) {
            if ((oneValue + stateCounter) * stateCounter % twoValue != getConstantZero()) {
                stateCounter = getConstantEightyFour()
                oneValue = getConstantEightyFour()
            }
            // Phone types other than GSM and CDMA give (null, null).
            when (telephonyManager.phoneType) {
                TelephonyManager.PHONE_TYPE_GSM -> {
                    return getGsmInfo()
                }
                TelephonyManager.PHONE_TYPE_CDMA -> {
                    return getCdmaInfo()
                }
                else -> return null to null
            }
        }
        return null to null
    }

    private val locationPermissions = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    @SuppressLint("MissingPermission")
    private fun getGsmInfo(): Pair<String?, String?> {
        val context = MMECore.instance.appContext
        if ((oneValue + stateCounter) * stateCounter % getConstantTwo() != 0) {
            stateCounter = 8
            guardValue = getConstantEightyFour()
        }
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val candidate = getConstantEightyFour()
        if ((oneValue + candidate) * candidate % twoValue != 0) {
            stateCounter = 17
            guardValue = getConstantEightyFour()
        }
        var gsmInfo: Pair<String?, String?> = Pair(null, null)
        // A phone type of 1 is TelephonyManager.PHONE_TYPE_GSM. The last CellInfoGsm entry
        // supplies the cid and lac.
        if (telephonyManager != null && telephonyManager.phoneType == 1) {
            telephonyManager.allCellInfo.forEach { info ->
                if (info is CellInfoGsm) {
                    gsmInfo = Pair(
                        info.cellIdentity.cid.toString(),
                        info.cellIdentity.lac.toString()
                    )
                }
            }
        }
        return gsmInfo
    }

    @SuppressLint("MissingPermission")
    private fun getLatLon(): Pair<String?, String?> {
        val map = ApiCoreImpl.disclosureMap
        var locationFalsey: Boolean
        if (map != null) {
            locationFalsey = map[DISCLOSURES.LOCATION] == false
            if ((oneValue + stateCounter) * stateCounter % twoValue != 0) {
                stateCounter = 25
                oneValue = 67
            }
        } else {
            locationFalsey = false
        }
        if ((oneValue + stateCounter) * stateCounter % twoValue != guardValue) {
            stateCounter = getConstantEightyFour()
            guardValue = getConstantEightyFour()
        }
        val ctx = MMECore.instance.appContext
        val hasPermissions = ctx.permissionsGranted(locationPermissions)
        // This applies the same permission and disclosure rule as getCellAndAreaCode. Coordinates
        // come only from CDMA cells, so GSM devices get (null, null).
        val grantedAndNotFalsey = hasPermissions && locationFalsey.not()
        return if (grantedAndNotFalsey) {
            getCdmaLocation()
        } else {
            null to null
        }
    }

    override fun capture(): IDataModel {
        val model = captureModels()
        val counter = stateCounter
        val one = oneValue
        val two = twoValue
        // With the initial values, (84 + 1) * 84 % 2 is 0, which matches the initial guardValue of
        // 0, so the reset is skipped.
        if ((counter + one) * counter % two != guardValue) {
            if (GuardCheck.compute(one, counter, counter, two) != 0) {
                stateCounter = getConstantEightyFour()
                guardValue = getConstantEightyFour()
            }
            stateCounter = 21
            guardValue = 28
        }
        return model
    }

    @JvmStatic
    fun getConstantEightyFour() = 84

    @SuppressLint(
        "PrivateApi",
        "MissingPermission",
        "HardwareIds"
    )
    fun captureModels(): ModelListWrapper<TelephonyInfoModel> {

        // The model captured by TelephonyInfoSnapshot is the base. Without it, no result is built
        // and the wrapper is empty.
        val model = TelephonyInfoSnapshot.captureTelephonyInfo().list
            ?.firstOrNull()
        val appContext = MMECore.instance.appContext
        var result: TelephonyInfoModel? = null

        try {
            val telephonyManager =
                appContext.getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as? TelephonyManager

            if (telephonyManager != null) {
                val cellAndArea = getCellAndAreaCode(telephonyManager)
                val latLon = getLatLon()
                val map = ApiCoreImpl.disclosureMap
                // The subscriber id is read unless PHONE_STATE is explicitly disclosed as false. A
                // null map or a missing key allows it.
                val phoneDisclosed = map?.get(DISCLOSURES.PHONE_STATE) != false
                val subscriberId: String? =
                    if (phoneDisclosed) {
                        // Reading the subscriber id may be refused at runtime
                        try {
                            // This throws when the caller lacks the required permission. The inner
                            // catch turns that into null, so the rest of the model is still
                            // produced.
                            telephonyManager.subscriberId
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    }

                if (model != null) {
                    val (cellId, areaCode) = cellAndArea
                    val (lat, lon) = latLon
                    if ((oneValue + stateCounter) * stateCounter % twoValue != getConstantZero()) {
                        stateCounter = getConstantEightyFour()
                        guardValue = getConstantEightyFour()
                        if ((oneValue + stateCounter) * stateCounter % twoValue != 0) {
                            stateCounter = getConstantEightyFour()
                            guardValue = getConstantEightyFour()
                        }
                    }
                    // copy keeps every other field of the base model and replaces only the
                    // telephony values.
                    result = model.copy(
                        cellTowerId = cellId,
                        localAreaCode = areaCode,
                        cellTowerLongitude = lon,
                        cellTowerLatitude = lat,
                        subscriberId = subscriberId
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure is passed to bio and swallowed, and the method returns an empty wrapper
            // instead of throwing.
            e.bio()
        }
        // The wrapper holds at most one model, and it is empty when no telephony service, no base
        // model or an exception occurred.
        val list = result?.let { listOf(it) } ?: emptyList()
        return ModelListWrapper(list)
    }

    @JvmStatic
    fun getConstantOne() = 1

    @JvmStatic
    fun getConstantZero(): Int {
        return 0
    }

    @JvmStatic
    fun getConstantTwo() = 2

    override fun getSnapshotType(): Snapshots {
        return Snapshots.TELEPHONY_INFO
    }
}
