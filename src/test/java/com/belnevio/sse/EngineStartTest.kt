package com.belnevio.sse

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.providers.CoreProvider
import com.belnevio.sse.core.api.ApiCoreImpl
import com.belnevio.sse.datacollection.snapshots.SnapshotRepository
import com.belnevio.sse.datacollection.sources.DataSourceRepository
import com.belnevio.sse.core.ids.DeviceIdRepository
import com.belnevio.sse.mme.MMEImpl
import com.belnevio.sse.mmecontroller.MMEControllerImpl
import com.belnevio.sse.networking.MultipartRequestNetworkImpl
import com.belnevio.sse.serialization.GsonSerializerImpl
import com.solletor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The SDK starts itself with the app, through the CoreProvider the manifest declares. */
@RunWith(AppTestRunner::class)
class EngineStartTest {

    @Test
    fun coreProviderCreatesCoreWithItsParts() {
        // Android creates the providers the manifest declares before the app runs; Robolectric
        // leaves that to the test.
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.resolveContentProvider(AUTHORITY, 0)
        assertEquals(CoreProvider::class.java.name, info!!.name)
        Robolectric.setupContentProvider(CoreProvider::class.java, AUTHORITY)

        val core = MMECore.instance
        assertSame(app, core.appContext)
        assertTrue(core.api is ApiCoreImpl)
        assertTrue(core.mme is MMEImpl)
        assertTrue(core.mmeController is MMEControllerImpl)
        assertTrue(core.network is MultipartRequestNetworkImpl)
        assertTrue(core.serializer is GsonSerializerImpl)
        assertSame(DeviceIdRepository, core.ids)
        assertSame(SnapshotRepository, core.snapshots)
        assertSame(DataSourceRepository, core.dataSources)
        // Not initialized until the host calls initialize with its server keys.
        assertFalse(core.isInitialized)
        assertFalse(core.isRegistered)
    }

    private companion object {
        const val AUTHORITY = "com.wkt.onetravel.android.belnevio.coreprovider"
    }
}
