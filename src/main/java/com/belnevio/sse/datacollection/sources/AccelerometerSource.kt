/*
 * Samples the device's accelerometer or gyroscope for a short window and reports running means of
 * the readings. Each request to getOrNull first replaces the shared sensorData, then
 * getAccelerometerData registers a listener, waits about 100 ms, unregisters it and returns that
 * same shared accumulator. The snapshot request turns the accelerometer means into a magnitude
 * plus a flag. The combined request samples both sensors in turn into one accumulator before
 * reading it, so sensorData must not be replaced between those two calls.
 */
package com.belnevio.sse.datacollection.sources

import android.annotation.SuppressLint
import android.content.Context.SENSOR_SERVICE
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.IDataSourceValues
import com.belnevio.sse.datacollection.snapshots.models.AccelerometerModel
import com.belnevio.sse.datacollection.sources.values.AccelerometerValues
import com.belnevio.sse.ext.bio
import com.belnevio.sse.models.AccelerometerData
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlin.math.sqrt

internal object AccelerometerSource : IDataSource {

    /**
     * Keeps an incremental mean per axis for each sensor, with separate sample counts so the
     * accelerometer and gyroscope readings can arrive in any interleaving.
     */
    class AccelerometerSensorData {
        private val data: AccelerometerData = AccelerometerData()

        private var aSamples: Int = 0
        private var aCurrentX: Double = 0.0
        private var aPreviousX: Double = 0.0
        private var aCurrentY: Double = 0.0
        private var aPreviousY: Double = 0.0
        private var aCurrentZ: Double = 0.0
        private var aPreviousZ: Double = 0.0


        private var gSamples: Int = 0
        private var gCurrentX: Double = 0.0
        private var gPreviousX: Double = 0.0
        private var gCurrentY: Double = 0.0
        private var gPreviousY: Double = 0.0
        private var gCurrentZ: Double = 0.0
        private var gPreviousZ: Double = 0.0

        private companion object

        /**
         * Copies the current means into one AccelerometerData instance owned by this accumulator,
         * so every call returns and overwrites the same object.
         */
        fun getData(): AccelerometerData {
            data.accelerometerX = aCurrentX
            data.accelerometerY = aCurrentY
            data.accelerometerZ = aCurrentZ
            data.gyroscopeX = gCurrentX
            data.gyroscopeY = gCurrentY
            data.gyroscopeZ = gCurrentZ
            return data
        }

        // Rounds the value to three significant digits once samples exist
        private fun mean(value: Double): Double {
            // With no samples the means are still 0.0, which passes through unrounded.
            return if (aSamples == 0) {
                value
            } else {
                BigDecimal(value).round(MathContext(3, RoundingMode.HALF_UP)).toDouble()
            }
        }

        /**
         * The magnitude of the rounded mean vector; for example means (0, 0, 9.8123) round to (0,
         * 0, 9.81), giving 9.81.
         */
        fun getTotalAcceleration(): Double {
            val aCurrx = mean(aCurrentX)
            val aCurry = mean(aCurrentY)
            val aCurrz = mean(aCurrentZ)

            return sqrt(aCurrx * aCurrx + aCurry * aCurry + aCurrz * aCurrz)
        }

        /**
         * Incremental mean, prev + (x − prev) / n: readings 9.0 then 10.0 give 9.0 at n=1, then
         * (10 − 9)/2 + 9 = 9.5 at n=2.
         */
        fun setAccelerometerData(x: Float, y: Float, z: Float) {
            aSamples += 1
            aCurrentX = (x - aPreviousX) / aSamples + aPreviousX
            aPreviousX = aCurrentX

            aCurrentY = (y - aPreviousY) / aSamples + aPreviousY
            aPreviousY = aCurrentY

            aCurrentZ = (z - aPreviousZ) / aSamples + aPreviousZ
            aPreviousZ = aCurrentZ
        }

        /**
         * Same incremental mean as the accelerometer, using its own count so gyroscope samples do
         * not dilute the accelerometer means.
         */
        fun setGyroscopeData(x: Float, y: Float, z: Float) {
            gSamples += 1
            gCurrentX = (x - gPreviousX) / gSamples + gPreviousX
            gPreviousX = gCurrentX

            gCurrentY = (y - gPreviousY) / gSamples + gPreviousY
            gPreviousY = gCurrentY

            gCurrentZ = (z - gPreviousZ) / gSamples + gPreviousZ
            gPreviousZ = gCurrentZ
        }
    }

    /**
     * Replaced at the start of each request, so the running means and sample counts cover only
     * the readings collected for that request.
     */
    private var sensorData = AccelerometerSensorData()

    @SuppressLint("MissingPermission")
    private fun getAccelerometerData(
        sensorType: Int,
    ): AccelerometerSensorData {
        // Writes into the shared sensorData rather than a local accumulator, so successive calls
        // within one request add to the same object.
        val ctx = MMECore.instance.appContext

        val sensorManager = ctx.getSystemService(SENSOR_SERVICE) as SensorManager

        val sensor: Sensor? = sensorManager.getDefaultSensor(sensorType)

        val listener = object : SensorEventListener {
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit


            override fun onSensorChanged(evt: SensorEvent?) {
                evt ?: return
                // Ignores events from any other sensor type that might reach this listener.
                if (evt.sensor.type != sensorType) return
                // Events with fewer than three values are dropped without counting as a sample.
                if (evt.values.size >= 3) {
                    val x = evt.values[0]
                    val y = evt.values[1]
                    val z = evt.values[2]

                    if (evt.sensor.type == Sensor.TYPE_GYROSCOPE) {
                        sensorData.setGyroscopeData(x, y, z)
                    } else {
                        sensorData.setAccelerometerData(x, y, z)
                    }
                }
            }
        }

        sensorManager.registerListener(
            listener, sensor,
            SensorManager.SENSOR_DELAY_GAME
        )

        try {
            // The sampling window: only events delivered before unregisterListener below are
            // averaged, and an interrupted sleep just ends the window early.
            Thread.sleep(100L)
        } catch (e: Exception) {
            // Ignored
        }

        sensorManager.unregisterListener(listener)

        return sensorData
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(dataSourceValue: IDataSourceValues): T {
        // The non-null assertion throws a NullPointerException whenever getOrNull yields null,
        // such as for an unsupported value or after a caught exception.
        return getOrNull(dataSourceValue)!!
    }

    override fun <T> getOrNull(dataSourceValue: IDataSourceValues): T? {
        try {
            // A fresh accumulator per request keeps readings from earlier requests out of the
            // means.
            sensorData = AccelerometerSensorData()
            return when (dataSourceValue) {
                AccelerometerValues.SNAPSHOT -> {
                    // Get the accelerometer data
                    val accelerometerData = getAccelerometerData(Sensor.TYPE_ACCELEROMETER)
                    val totalAcceleration =
                        accelerometerData.getTotalAcceleration()

                    // Range around standard gravity, about 9.81 m/s², as seen by a device at rest.
                    val refinedAcceleration =
                        totalAcceleration > 9.4 &&
                                totalAcceleration < 10.2

                    // The second field is the negated range check, so 9.81 gives "false", while no
                    // readings at all give a total of 0.0 and "true".
                    AccelerometerModel(
                        totalAcceleration.toString(),
                        (!refinedAcceleration).toString()
                    ) as T
                }

                // Both calls fill the same sensorData, so the returned data holds the
                // accelerometer means from the first window and the gyroscope means from the
                // second.
                AccelerometerValues.ACC_GYRO_DATA -> {
                    // Get the accelerometer data, but don't use this value for anything.
                    getAccelerometerData(Sensor.TYPE_ACCELEROMETER)
                    // Get the gyroscope data
                    getAccelerometerData(Sensor.TYPE_GYROSCOPE).getData() as T
                }
                else -> null
            }
        } catch (e: Exception) {
            e.bio()
        }
        // Reached only after an exception is reported; null is returned.
        return null
    }
}
