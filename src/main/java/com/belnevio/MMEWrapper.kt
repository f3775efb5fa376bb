package com.belnevio

/**
 * Class that wraps the MME calls for use in the SDK. [MMEWrapperImpl]
 * does the actual work with the MME.
 *
 */
public object MMEWrapper {
    /**
     * Sends the device data.
     *
     * @param transactionId String
     * @param disclosureMap Map<MMEConstants.DISCLOSURES, Boolean>?
     * @param callback MMEWrapperCallback callback that is called when results have returned or error is encountered
     */
    public fun sendDeviceData(
        transactionId: String? = null,
        disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>? = null,
        callback: MMEWrapperCallback
    ) {
        // Null transaction id and disclosures are passed through unchanged; the implementation
        // decides how to treat them.
        MMEWrapperImpl.sendDeviceData(transactionId, disclosureMap, callback)
    }

    /**
     * Sends the device data without a transaction id or disclosures.
     *
     * @param callback the callback of to be executed upon success or failure
     */
    public fun sendDeviceData(callback: MMEWrapperCallback) {
        // Named argument lets the other parameters keep their null defaults, matching the
        // three-argument overload called with only a callback.
        MMEWrapperImpl.sendDeviceData(callback = callback)
    }

    // Starts the MME; the callback receives the result of the start call
    public fun start(callback: MMEWrapperCallback) {
        // All calls delegate to MMEWrapperImpl, so this object holds no state of its own.
        MMEWrapperImpl.start(callback)
    }
}
