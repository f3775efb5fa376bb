package com.belnevio.uba

import android.os.Build
import app.telemetry.UbaSessionManager
import com.belnevio.SDKLicenseException
import com.belnevio.SdkNotRegisteredException
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.providers.CoreProvider
import com.belnevio.sse.core.storage.ColorBoxes
import com.solletor.AppTestRunner
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** UBA starts only on a registered device whose licence provisions it. */
@RunWith(AppTestRunner::class)
class UbaProviderTest {

    @Test
    fun ubaNeedsRegistrationAndTheUbaEntitlement() = runBlocking<Unit> {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        Robolectric.setupContentProvider(CoreProvider::class.java, "com.wkt.onetravel.android.belnevio.coreprovider")
        val app = RuntimeEnvironment.getApplication()
        val core = MMECore.instance
        UbaSessionManager.instance = null

        assertEquals("60001", assertThrows(SdkNotRegisteredException::class.java) { UbaProvider.init(app) }.errorCode)
        core.isInitialized = true
        core.isRegistered = true
        assertEquals("60002", assertThrows(SDKLicenseException::class.java) { UbaProvider.init(app) }.errorCode)

        // Past both checks the session manager's constructor stops at its stripped look-up (README).
        core.storage.putString(ColorBoxes.COLORBOX_GREY, "entitlements", "[\"uba\"]")
        assertThrows(ClassNotFoundException::class.java) { UbaProvider.init(app) }
    }
}
