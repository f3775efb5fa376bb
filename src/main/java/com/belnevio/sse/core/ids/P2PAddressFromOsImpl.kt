/*
 * Reads this device's Wi-Fi P2P address from the OS and exposes it as an IDeviceId, keeping the
 * last non-null value in memory. On releases before Android Q with the Wi-Fi and fine location
 * permissions granted, a lookup starts a temporary handler thread and opens a WifiP2pManager
 * channel. It then registers a receiver for the this-device-changed broadcast and blocks up to one
 * second until the receiver writes the address into a shared Ref. id() turns a missing address
 * into an empty string, while the OrNull variants return null.
 */
package com.belnevio.sse.core.ids

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.permissionsGranted
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

object P2PAddressFromOsImpl : IDeviceId {
    /**
     * Written only by id() and idOrNull() when a lookup yields an address; while it is null, each
     * cache method falls back to a fresh lookup.
     */
    private var cachedAddress: String? = null

    override fun getStorageKey(): String = STORAGE_KEY

    private fun getManagerP2PAddress(context: Context): String? {
        // Android Q and later always get null here without any query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null
        }

        // Written by the receiver on the handler thread and read here only after the latch wait
        // ends or times out.
        val result = Ref.ObjectRef<String>()
        val permissions = listOf(
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (context.permissionsGranted(permissions)) {
            // A separate looper lets onReceive run while the calling thread is blocked on the
            // latch.
            val handlerThread = HandlerThread(UUID.randomUUID().toString())
            handlerThread.start()
            val handler = Handler(handlerThread.looper)
            try {
                val countDownLatch = CountDownLatch(1)
                val wifiP2pManager =
                    context.getSystemService(Context.WIFI_P2P_SERVICE) as? WifiP2pManager
                // This early return still runs the finally block, so the thread is quit.
                if (wifiP2pManager == null) return null
                val wifiChannel =
                    wifiP2pManager.initialize(context, context.mainLooper, null)
                val intentFilter = IntentFilter().apply {
                    addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                    addAction(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE)
                }

                val tempReceiver = TempReceiver(result, wifiChannel, countDownLatch)
                context.registerReceiver(
                    tempReceiver,
                    intentFilter,
                    null,
                    handler
                )
                // Wait at most one second for the device broadcast
                try {
                    // A timeout is not treated as an error; result.element stays null and the
                    // method returns null.
                    countDownLatch.await(1, TimeUnit.SECONDS)
                } catch (e: Exception) {
                    e.bio()
                }
                context.unregisterReceiver(tempReceiver)
            } catch (e: Exception) {
                e.bio()
            } finally {
                try {
                    handlerThread.quit()
                } catch (e: Exception) {
                    e.bio()
                }
            }
        }
        return result.element
    }

    override fun id(): String {
        val address = getManagerP2PAddress(MMECore.instance.appContext)
        // An empty result is not cached, so the next call queries the OS again.
        return address?.also {
            cachedAddress = it
        } ?: ""
    }

    override fun idFromCache(): String {
        return cachedAddress ?: id()
    }

    override fun idFromCacheOrNull(): String? {
        return cachedAddress ?: idOrNull()
    }

    override fun idOrNull(): String? {
        return getManagerP2PAddress(MMECore.instance.appContext)?.also {
            cachedAddress = it
        }
    }

    private class TempReceiver(
        private val result: Ref.ObjectRef<String>,
        private val channel: WifiP2pManager.Channel,
        private val countDownLatch: CountDownLatch
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Kotlin's nullable equals yields false for a null intent or action, so unrelated or
            // empty broadcasts are ignored.
            if (intent?.action.equals(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)) {
                try {
                    result.element = intent
                        ?.getParcelableExtra<WifiP2pDevice>(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE)
                        ?.deviceAddress
                    // Channel.close is only available from API 27.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        channel.close()
                    }
                } catch (e: Exception) {
                    e.bio()
                } finally {
                    // Counting down in finally wakes the waiting caller even when reading the
                    // extra throws.
                    countDownLatch.countDown()
                }
            }
        }
    }

    private val STORAGE_KEY = "a" + "_p2pOS"
}
