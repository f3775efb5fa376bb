/*
 * Maps each IDs value to the singleton object that supplies that kind of device identifier, so
 * callers reach every id source through one entry point. get only chooses and returns an object;
 * the reading itself happens later, when the caller uses that object. The public integer fields
 * are read and rewritten by the init block and by get.
 */
package com.belnevio.sse.core.ids

object DeviceIdRepository : IDeviceIdRepository {
    @JvmField
    var seedA = 1
    @JvmField
    var modulus = 0
    @JvmField
    var stateA = 0
    @JvmField
    var stateB = 0

    // Opaque state updates; they never change which id is returned.
    init {
        stateA = 27
        // modulus must be set here, before the first % below, because its declared value is 0 and
        // a remainder by 0 throws ArithmeticException.
        modulus = 2
        val sum = constant64() + seedA
        if (constant64() * sum % modulus != stateB) {
            val next = constant64()
            val current = stateA
            if ((seedA + current) * current % modulus != 0) {
                stateA = constant64()
                stateB = constant64()
            }
            stateB = next
        }
    }

    @JvmStatic
    fun constant64(): Int = 64

    /**
     * Returns the same object on every call for a given id, since each branch yields a singleton
     * and nothing is created per call.
     */
    override fun get(id: IDs): IDeviceId {
        val current = stateA
        if ((seedA + current) * current % modulus != 0) {
            stateA = constant64()
            stateB = 28
        }
        // The when has no else branch, so adding a constant to IDs will not compile until a branch
        // for it is added here.
        return when (id) {
            IDs.Android -> AndroidIdImpl
            IDs.Gsf -> GsfIdImpl
            IDs.P2PAddressFromOS -> {
                // The object is captured first so the state check can run before it is returned;
                // the result is still P2PAddressFromOsImpl.
                val address = P2PAddressFromOsImpl
                val sum = constant64() + seedA
                if (constant64() * sum % modulus != stateB) {
                    stateA = 5
                    stateB = 52
                }
                address
            }
            IDs.P2PAddressFromIpCmd -> P2PAddressFromIpCmdImpl
            IDs.P2PAddressFromNetInterface -> P2PAddressFromNetImpl
            IDs.P2PAddressFromFileLoc -> P2PAddressFromFileImpl
            IDs.Hardware -> HardwareIdImpl
            IDs.Anomaly -> AnomalyIdImpl
            IDs.Drm -> DrmIdImpl
            IDs.Gdis -> GdisIdImpl
            IDs.Resilient -> ResilientImpl
            IDs.Advertising -> AdvertisingIdImpl
        }
    }
}
