package com.belnevio.sse

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import com.belnevio.InMobileException
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.crypto.SseLegacyCryptoImpl
import com.belnevio.sse.core.ids.AndroidIdImpl
import com.belnevio.sse.core.providers.CoreProvider
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.datacollection.snapshots.BatterySnapshot
import com.belnevio.sse.utilities.RootDetection
import com.solletor.AppTestRunner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/**
 * The device data behind the payloads. The device runs API 23, where the engine keeps its
 * keys in its own key store file (the platform key store is not on the JVM).
 */
@RunWith(AppTestRunner::class)
class DeviceDataTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startEngine() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        Robolectric.setupContentProvider(CoreProvider::class.java, "com.wkt.onetravel.android.belnevio.coreprovider")
    }

    @Test
    fun secureStorageKeepsValuesEncrypted() = runBlocking {
        val core = MMECore.instance
        assertTrue(core.crypto is SseLegacyCryptoImpl)
        core.storage.putString(ColorBoxes.COLORBOX_GREY, "entitlements", "[\"inmobile\"]")

        assertEquals("[\"inmobile\"]", core.storage.getString(ColorBoxes.COLORBOX_GREY, "entitlements"))
        val raw = app.getSharedPreferences(ColorBoxes.COLORBOX_GREY.uuid, Context.MODE_PRIVATE).all
        assertEquals(1, raw.size)
        assertFalse(raw.keys.first() == "entitlements" || raw.values.first() == "[\"inmobile\"]")
    }

    @Test
    fun androidIdIsReadLowerCase() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9F3A00C1")
        assertEquals("9f3a00c1", AndroidIdImpl.id())
        assertEquals("9f3a00c1", AndroidIdImpl.idFromCache())
    }

    @Test
    fun batterySnapshotReadsTheStickyBroadcast() {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 57)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT))

        val model = BatterySnapshot.captureBatteryInfo().list!!.single()
        assertEquals("57", model.level)
        assertEquals("BATTERY_HEALTH_OVERHEAT", model.health)
    }

    @Test
    fun rootDetectionNeedsTheServersRootList() = runBlocking {
        try {
            RootDetection.getRootDetectionLog(false)
            fail("no root signature list is stored yet")
        } catch (e: InMobileException) {
            assertEquals("25256", e.errorCode)
        }
    }
}
