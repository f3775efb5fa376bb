/*
 * Implements ISnapshot as a singleton that reports Snapshots.APP_INSTALLED_LIST and returns a
 * newly constructed ModelListWrapper from capture via captureModels. captureModels reaches its
 * only return through three nested catch blocks, each entered by an exception the code raises
 * itself, and it leaves stateValue at 91. getSnapshotType returns early when the remainder check
 * equals checkValue, which holds both before capture (stateValue 33) and after it (91).
 */
package com.belnevio.sse.datacollection.snapshots.finance

import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper

object AppInstallationInfoSnapshot : ISnapshot {
    // State for the opaque checks below; it never changes what the methods return.
    @JvmField
    var modulus: Int = 2

    @JvmField
    var addend: Int = 0

    @JvmField
    var stateValue: Int = 0

    @JvmField
    var checkValue: Int = 0

    init {
        stateValue = 33
        addend = 1
        val i = stateValue
        if ((addend + i) * i % modulus != checkValue) {
            stateValue = 76
            checkValue = 74
        }
    }

    override fun capture(): IDataModel {
        return captureModels()
    }

    fun captureModels(): ModelListWrapper<Any> {
        var i = 2
        try {
            // Deliberately throws on the first iteration.
            while (true) {
                i /= 0
            }
        } catch (e: Exception) {
            stateValue = sixtyThree()
            try {
                while (true) {
                    // A negative size makes IntArray throw NegativeArraySizeException, so this
                    // loop never finishes an iteration either.
                    val ints = IntArray(-1)
                }
            } catch (e1: Exception) {
                stateValue = sixtyThree()
                try {
                    // This explicit throw leads to the innermost catch, which is the method's only
                    // return point.
                    throw NullPointerException()
                } catch (e2: Exception) {
                    stateValue = 91
                    if ((addend + 91) * 91 % modulus != 0) {
                        stateValue = 7
                        checkValue = 13
                    }
                    return ModelListWrapper<Any>()
                }
            }
        }
    }

    override fun getSnapshotType(): Snapshots {
        val snapshots = Snapshots.APP_INSTALLED_LIST
        val i = stateValue
        // 34 * 33 = 1122 and 92 * 91 = 8372 are both even, so the remainder 0 matches checkValue 0
        // and the early return is taken.
        if ((addend + i) * i % modulus == checkValue) {
            return snapshots
        }
        stateValue = 62
        checkValue = sixtyThree()
        val i2 = stateValue
        if ((addend + i2) * i2 % modulus != 0) {
            stateValue = 68
            checkValue = sixtyThree()
        }
        return snapshots
    }

    @JvmStatic
    fun zero(): Int {
        return 0
    }

    @JvmStatic
    fun sixtyThree(): Int {
        return 63
    }
}
