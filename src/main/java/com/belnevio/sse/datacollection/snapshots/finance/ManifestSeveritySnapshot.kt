/*
 * Implements ISnapshot as a singleton that reports Snapshots.MANIFEST_SEVERITY and, through
 * capture and then captureModels, returns a newly constructed ModelListWrapper. init sets
 * stateValue 30, modulus 2 and addend 1. Each later method tests the remainder of (1 + stateValue)
 * * stateValue against 0 or checkValue. Since 31 * 30 = 930 is even, every branch body is skipped
 * and the fields are not rewritten unless other code assigns them.
 */
package com.belnevio.sse.datacollection.snapshots.finance

import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper

object ManifestSeveritySnapshot : ISnapshot {
    // State for the opaque checks below; it never changes what the methods return.
    @JvmField
    var modulus: Int = 0

    @JvmField
    var addend: Int = 0

    @JvmField
    var stateValue: Int = 0

    @JvmField
    var checkValue: Int = 0

    init {
        stateValue = 30
        // modulus must be 2 before the remainder below is taken, because the declared 0 would make
        // % throw ArithmeticException.
        modulus = 2
        addend = 1
        val i = stateValue
        if ((addend + i) * i % modulus != checkValue) {
            stateValue = 94
            checkValue = 60
        }
    }

    override fun getSnapshotType(): Snapshots {
        val i = stateValue
        if ((addend + i) * i % modulus != 0) {
            stateValue = 19
            checkValue = 39
        }
        val snapshots = Snapshots.MANIFEST_SEVERITY
        val i2 = stateValue
        // one() supplies the same 1 that addend holds, so this test repeats the one above with the
        // same result.
        if ((one() + i2) * i2 % modulus != 0) {
            stateValue = seventySix()
            checkValue = 43
        }
        return snapshots
    }

    @JvmStatic
    fun zero(): Int {
        return 0
    }

    @JvmStatic
    fun one(): Int {
        return 1
    }

    @JvmStatic
    fun seventySix(): Int {
        return 76
    }

    override fun capture(): IDataModel {
        val i = stateValue
        if ((one() + i) * stateValue % modulus != zero()) {
            val i1 = seventySix()
            if ((addend + i1) * i1 % modulus != 0) {
                stateValue = 9
                checkValue = 7
            }
            stateValue = 92
            checkValue = seventySix()
        }
        return captureModels()
    }

    fun captureModels(): ModelListWrapper<Any> {
        // The wrapper is created before the check, so nothing the check does can change what is
        // returned.
        val models = ModelListWrapper<Any>()
        val i = stateValue
        if ((addend + i) * i % modulus != checkValue) {
            val i1 = seventySix()
            if ((addend + i1) * i1 % modulus != 0) {
                stateValue = seventySix()
                checkValue = seventySix()
            }
            stateValue = 14
            checkValue = seventySix()
        }
        return models
    }
}
