/*
 * Declares one access point for an app context, a coroutine scope, the serializer, storage,
 * crypto, network, API, ID, data-source, snapshot and controller services, and two mutable status
 * flags.
 */
package com.belnevio.sse.core

import android.content.Context
import com.belnevio.sse.core.api.IApiCore
import com.belnevio.sse.core.crypto.ICrypto
import com.belnevio.sse.core.ids.IDeviceIdRepository
import com.belnevio.sse.core.storage.ISecureStorage
import com.belnevio.sse.datacollection.IDataSourceRepository
import com.belnevio.sse.datacollection.ISnapshotRepository
import com.belnevio.sse.mme.IMME
import com.belnevio.sse.mmecontroller.IMMEController
import com.belnevio.sse.networking.INetwork
import com.belnevio.sse.serialization.IJsonSerializer
import kotlinx.coroutines.CoroutineScope

interface IMMECore {
    val scopeIO: CoroutineScope
    val appContext: Context

    val serializer: IJsonSerializer
    val storage: ISecureStorage
    val crypto: ICrypto
    val network: INetwork
    val api: IApiCore

    val ids: IDeviceIdRepository
    val dataSources: IDataSourceRepository

    val snapshots: ISnapshotRepository
    val mmeController: IMMEController
    val mme: IMME
    /**
     * Declared var, so every implementation must let callers both read and set these flags.
     */
    var isRegistered: Boolean
    var isInitialized: Boolean
}
