/*
 * Exposes the device's running tasks and running app processes through the IDataSource interface.
 * It reads them from an ActivityManager that init looks up once from MMECore's application
 * context. getOrNull picks the query from the requested ActivityServiceValues entry and turns any
 * failure into null after passing the exception to bio(). get wraps getOrNull and insists on a
 * non-null result. Every path also recomputes arithmetic on the shared guard fields; with their
 * starting values each test passes, so none is reassigned and none affects what is returned.
 */
package com.belnevio.sse.datacollection.sources

import android.app.ActivityManager
import android.content.Context

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.IDataSourceValues
import com.belnevio.sse.datacollection.sources.values.ActivityServiceValues
import com.belnevio.sse.ext.bio

object ActivityServiceSource : IDataSource {
    @JvmStatic fun constantEighty(): Int = 80
    @JvmStatic fun constantTwo(): Int = 2
    @JvmStatic fun constantOne(): Int = 1

    // Guard counters that are checked and reshuffled as a side effect of each call
    @JvmField var guardFactor = 83
    @JvmField var modulus = 2
    @JvmField var offset = constantTwo() - constantOne()
    @JvmField var checkValue = 0

    /**
     * Stays null when the lookup in init throws or the service comes back null; each query then
     * yields null.
     */
    private var activityManager: ActivityManager? = null
    init {
        run {
            try {
                // Runs once, when the object is first accessed; if MMECore.instance cannot supply
                // a context then, the exception is caught and the manager stays null.
                activityManager =
                    MMECore.instance.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            } catch (e: Exception) {
                e.bio()
                // The guard checks only run once the manager lookup succeeded
                return@run
            }
            // With the starting values this is (83 + 1) * 83 % 2 = 6972 % 2 = 0, so nothing is
            // reassigned; the next check, with offset 1, gives the same product.
            if ((guardFactor + constantOne()) * guardFactor % modulus != 0) {
                guardFactor = constantEighty()
                modulus = constantEighty()
            }

            if ((guardFactor + offset) * guardFactor % modulus != 0) {
                guardFactor = constantEighty()
                offset = 190 / constantTwo()
            }
        }
    }

    /**
     * Returns the same value as getOrNull, but the !! throws NullPointerException whenever
     * getOrNull gives null, for example for an unhandled value or a missing manager.
     */
    override fun <T> get(dataSourceValue: IDataSourceValues): T {
        val result = getOrNull<T>(dataSourceValue)
        val sum = offset + guardFactor
        // sum is 1 + 83 = 84, and both products, 84 * 83, are even, so with modulus 2 they match
        // checkValue 0 and no field changes.
        if ((guardFactor + constantOne()) * guardFactor % modulus != checkValue) {
            guardFactor = 64
            checkValue = constantEighty()
        }
        if (sum * guardFactor % modulus != checkValue) {
            guardFactor = constantEighty()
            checkValue = constantEighty()
        }
        return result!!
    }

    /**
     * The cast to T is unchecked because T is not reified, so a mismatch between T and the list
     * type only shows up where the caller uses the value.
     */
    override fun <T> getOrNull(dataSourceValue: IDataSourceValues): T? {
        return try {
            when (dataSourceValue) {
                ActivityServiceValues.RUNNING_TASKS -> {
                    try {
                        if (activityManager == null) {
                            null
                        } else {
                            // Asks the deprecated getRunningTasks for at most 500 entries, with
                            // its deprecation warning suppressed.
                            @Suppress("DEPRECATION") (activityManager
                                ?.getRunningTasks(500) as T)
                        }
                    } catch (e: NullPointerException) {
                        e.bio()
                        null
                    }
                }
                else -> {
                    if ((guardFactor + offset) * guardFactor % modulus != 0) {
                        guardFactor = 13 * constantTwo()
                        checkValue = constantEighty()
                    }
                    // Only RUNNING_PROCESSES is served here; every other ActivityServiceValues
                    // entry falls through to null.
                    when (dataSourceValue) {

                        ActivityServiceValues.RUNNING_PROCESSES -> {
                            try {
                                if (activityManager == null) {
                                    val eighty = constantEighty()
                                    // (1 + 80) * 80 = 6480 is even, so this never reassigns and
                                    // the branch just returns null.
                                    if ((offset + eighty) * eighty % constantTwo() != 0) {
                                        guardFactor = 36
                                        checkValue = 82
                                    }
                                    null
                                } else {
                                    activityManager!!.runningAppProcesses as T
                                }
                            } catch (e: NullPointerException) {
                                e.bio()
                                null
                            }
                        }
                        else -> null
                    }
                }
            }
        } catch (e: Exception) {
            // Catches any other Exception from the branches, hands it to bio() and returns null
            // instead of propagating it.
            e.bio()
            null
        }
    }
}
