/*
 * Implements ISnapshot as a singleton: getSnapshotType reports Snapshots.APP_DATA_USAGE, and
 * capture delegates to captureModels, which returns a newly constructed ModelListWrapper. Each
 * method first runs remainder checks on the shared public fields. With the values init leaves
 * (stateValue 94, modulus 2, addend 1, checkValue 0), no branch body runs unless other code writes
 * these fields, so they stay unchanged.
 */
package com.belnevio.sse.datacollection.snapshots.finance

import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper

object AppDataUsageSnapshot : ISnapshot {
    // State for the opaque checks below; it never changes what the methods return.
    @JvmField
    var modulus: Int = 0

    @JvmField
    var checkValue: Int = 0

    @JvmField
    var stateValue: Int = 0

    @JvmField
    var addend: Int = 0

    init {
        stateValue = 94
        // Set before the first remainder is taken, because the declared 0 would make % throw
        // ArithmeticException.
        modulus = 2
        addend = 1
        val i = stateValue
        // (1 + 94) * 94 = 8930 leaves remainder 0, so both init branches are skipped.
        if ((addend + i) * i % modulus != zero()) {
            stateValue = fiftyEight()
            addend = fiftyEight()
        }
        val i1 = stateValue
        if ((addend + i1) * i1 % modulus != 0) {
            stateValue = fiftyEight()
            addend = 54
        }
    }

    override fun getSnapshotType(): Snapshots {
        val i = fiftyEight()
        val i1 = stateValue
        // A product of two consecutive integers is even, so with modulus 2 the remainder is 0,
        // matching checkValue while it is 0.
        if ((addend + i1) * i1 % modulus != checkValue) {
            stateValue = fiftyEight()
            checkValue = 90
        }
        if ((i + addend) * fiftyEight() % two() != checkValue) {
            stateValue = fiftyEight()
            checkValue = 59
        }
        return Snapshots.APP_DATA_USAGE
    }

    @JvmStatic
    fun zero(): Int {
        return 0
    }

    override fun capture(): IDataModel {
        val i = fiftyEight()
        // (1 + 58) * 58 = 3422 is even, so capture goes straight to captureModels.
        if ((addend + i) * i % two() != 0) {
            stateValue = 82
            if ((addend + 82) * 82 % modulus != checkValue) {
                stateValue = 43
                checkValue = 98
            }
            checkValue = fiftyEight()
        }
        return captureModels()
    }

    fun captureModels(): ModelListWrapper<Any> {
        val i = stateValue
        if ((addend + i) * i % modulus != checkValue) {
            stateValue = 36
            checkValue = fiftyEight()
        }
        if ((i + addend) * stateValue % modulus != checkValue) {
            stateValue = fiftyEight()
            checkValue = fiftyEight()
        }
        return ModelListWrapper<Any>()
    }

    @JvmStatic
    fun two(): Int {
        return 2
    }

    @JvmStatic
    fun fiftyEight(): Int {
        return 58
    }
}
