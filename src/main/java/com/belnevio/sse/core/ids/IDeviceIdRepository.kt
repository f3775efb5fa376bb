package com.belnevio.sse.core.ids

/**
 * Maps each IDs key to the IDeviceId that produces that identifier.
 */
interface IDeviceIdRepository {
    /**
     * Returns the device id implementation for the given id type.
     */
    operator fun get(id: IDs): IDeviceId
}
