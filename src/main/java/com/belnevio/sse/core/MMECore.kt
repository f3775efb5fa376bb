/*
 * Creates the SDK's one core object, which holds the application context, a shared IO coroutine
 * scope and the core modules. Each module is created on first access through a Kotlin lazy
 * delegate, except the network, which is built with the core. initializeCore must run before
 * instance is read. It sets instance, passes the context to SdkLifecycleEvents, then launches each
 * preempted source on the IO scope. The initialized and registered flags share the instance
 * monitor, and registered can be true only while initialized is.
 */
package com.belnevio.sse.core

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Job
import com.belnevio.sse.core.api.ApiCoreImpl
import com.belnevio.sse.core.api.IApiCore
import com.belnevio.sse.core.crypto.ICrypto
import com.belnevio.sse.core.crypto.SseKeystoreCryptoImpl
import com.belnevio.sse.core.crypto.SseLegacyCryptoImpl
import com.belnevio.sse.core.events.SdkLifecycleEvents
import com.belnevio.sse.core.ids.DeviceIdRepository
import com.belnevio.sse.core.ids.IDeviceIdRepository
import com.belnevio.sse.core.storage.ISecureStorage
import com.belnevio.sse.core.storage.SecurePreferencesImpl
import com.belnevio.sse.datacollection.IDataSourceRepository
import com.belnevio.sse.datacollection.ISnapshotRepository
import com.belnevio.sse.datacollection.snapshots.SnapshotRepository
import com.belnevio.sse.datacollection.sources.DataSourceRepository
import com.belnevio.sse.datacollection.sources.PreemptedSources
import com.belnevio.sse.mme.IMME
import com.belnevio.sse.mme.MMEImpl
import com.belnevio.sse.mmecontroller.IMMEController
import com.belnevio.sse.mmecontroller.MMEControllerImpl
import com.belnevio.sse.networking.INetwork
import com.belnevio.sse.networking.MultipartRequestNetworkImpl
import com.belnevio.sse.serialization.GsonSerializerImpl
import com.belnevio.sse.serialization.IJsonSerializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

class MMECore private constructor(context: Context) : IMMECore {
    override val appContext: Context = context

    /**
     * With a plain Job, an uncaught exception in one launched child cancels the whole scope and
     * its other children.
     */
    override val scopeIO: CoroutineScope =
        CoroutineScope(Dispatchers.IO + Job())

    // ----- Lazy Dependencies -----
    // All core modules are initialized lazily.

    private val apiLazy = lazy<IApiCore> { ApiCoreImpl() }
    /**
     * API 23 and lower get the legacy implementation, which takes the context; API 24 and up get
     * the keystore one: API 23 gives legacy, API 24 gives keystore.
     */
    private val cryptoLazy = lazy<ICrypto> {
        if (Build.VERSION.SDK_INT <= 23) {
            SseLegacyCryptoImpl(appContext)
        } else {
            SseKeystoreCryptoImpl()
        }
    }
    /**
     * DataSourceRepository is an object, so the lazy only hands back that single instance.
     */
    private val dataSourcesLazy = lazy<IDataSourceRepository> { DataSourceRepository }
    private val idsLazy = lazy<IDeviceIdRepository> { DeviceIdRepository }
    private val mmeControllerLazy = lazy<IMMEController> { MMEControllerImpl() }
    private val mmeLazy = lazy<IMME> { MMEImpl() }
    private val serializerLazy = lazy<IJsonSerializer> { GsonSerializerImpl() }
    private val snapshotsLazy = lazy<ISnapshotRepository> { SnapshotRepository }
    /**
     * initialize() runs once, on first access, before any caller receives the storage.
     */
    private val storageLazy = lazy<ISecureStorage> { SecurePreferencesImpl().also { it.initialize() } }
    /**
     * This module is created eagerly rather than lazily, when the core is constructed.
     */
    override val network: INetwork = MultipartRequestNetworkImpl()

    override val api: IApiCore
        get() = apiLazy.value
    override val crypto: ICrypto
        get() = cryptoLazy.value
    override val dataSources: IDataSourceRepository
        get() = dataSourcesLazy.value
    override val ids: IDeviceIdRepository
        get() = idsLazy.value
    override val mmeController: IMMEController
        get() = mmeControllerLazy.value
    override val mme: IMME
        get() = mmeLazy.value
    override val serializer: IJsonSerializer
        get() = serializerLazy.value
    override val snapshots: ISnapshotRepository
        get() = snapshotsLazy.value
    override val storage: ISecureStorage
        get() = storageLazy.value

    private var initialized = false
    override var isInitialized: Boolean
        @Synchronized get() = initialized
        /**
         * Clearing initialization also clears registration, so registered never stays true once
         * initialized is false.
         */
        @Synchronized set(value) {
            initialized = value
            if (!value) {
                isRegistered = false
            }
        }

    private var registered = false
    override var isRegistered: Boolean
        @Synchronized get() = registered
        /**
         * Registration holds only while initialized: if initialized is false, setting true still
         * stores false. The inner getter takes the same monitor, which is reentrant.
         */
        @Synchronized set(value) { registered = value && isInitialized }

    companion object {
        internal lateinit var instance: IMMECore

        internal fun initializeCore(context: Context) {
            // If we don't get an application context, get one.
            // NOTE: Activities and Services can be context,
            // whereas application context is tied to the application.
            val ctx = context.applicationContext ?: context

            // Each call builds a fresh core and replaces the previous one, so its lazy modules are
            // created again.
            instance = MMECore(ctx)

            SdkLifecycleEvents.onAppContextSet(ctx)

            // Each preempt runs in its own coroutine, so they run concurrently and initializeCore
            // returns without waiting for them.
            for (preemptible in PreemptedSources.sources) {
                instance.scopeIO.launch {
                    preemptible.preempt()
                }
            }
        }
    }
}
