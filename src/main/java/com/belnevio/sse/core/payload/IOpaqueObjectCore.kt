package com.belnevio.sse.core.payload

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.models.DisabledLogs
import com.belnevio.sse.models.Payload
import com.belnevio.sse.models.Response

/**
 * Wrapper for generating SSE payloads.
 */
public interface IOpaqueObjectCore {

    /**
     * Generate an Registration payload for sending to the server.
     *
     * @param customLog Any custom log that will be sent during this registration.
     * @param deviceToken the device Token to be registered.
     *
     * @return [Payload] that can be sent over any web service.
     */
    public suspend fun generateRegistrationPayload(
        customLog: Map<String, String>?,
        deviceToken:String?
    ): InMobileResult<Payload>

    /**
     * Call when an SSE Registration confirmation has been returned from the server
     * to update this SDK's device registration status.
     */
    public suspend fun handlePayload(opaqueObject: ByteArray) : InMobileResult<Response>

    /**
     * Generate an Unregister payload for sending to the server.
     *
     * @return [Payload] that can be sent over any web service.
     */
    public suspend fun generateUnregisterPayload() : InMobileResult<Payload>

    /**
     * Generate an Instruction List Request payload for sending to the server.
     *
     * @param requestList list of instruction id's to request, can be empty.
     *
     * @return [Payload] that can be sent over any web service.
     */
    public suspend fun generateListRequestPayload(
        requestList: List<String>,
        version: String?
    ): InMobileResult<Payload>

    /**
     * Generates an Instruction Delta Request payload for sending to the server.
     *
     * @param requestList list of instruction id's to request, can be empty.
     *
     * @return [Payload] that can be sent over any web service.
     */
    public suspend fun generateDeltaRequestPayload(
        requestList: List<String>,
        fromVersion: String?,
        toVersion: String?
    ): InMobileResult<Payload>

    /**
     * Generates an UBA payload for sending to the server.
     *
     * @param payload the payload in JSON format.
     * @return [Payload] that can be sent over any web service.
     */
    public suspend fun generateUbaPayload(payload: String): InMobileResult<Payload>

    /**
     * Generates a Device Token Update payload for sending to the server.
     *
     * @param deviceToken the new Device Token.
     * @return [Payload] that can be sent over any web service.
     */
    public suspend fun generateUpdateDeviceTokenPayload(deviceToken: String?): InMobileResult<Payload>

    /**
     * Generate a Customer Response payload for sending to the server.
     *
     * @param confirmationId used to merge instruction confirmations.
     * @param response indicates what Customer Responses was chosen.
     * @param eventId the events ID as used in Message Builder (EVENT-ID)
     *
     * @return [Payload] that can be sent over any web service.
     */
    public suspend fun generateCustomerResponsePayload(
        confirmationId: String,
        response:String,
        eventId: String?,
        priority: String?
    ): InMobileResult<Payload>

    /**
     * Generate a Pending Messages Request payload for sending to the server.
     *
     * @return [Payload] that can be sent over any web service.
     */
    public suspend fun generatePendingMessagesRequest(): InMobileResult<Payload>

    /**
     * Generate a Log Payload.
     *
     * @param snapshots list of specific logs to retrieve.
     * @param customLog Any custom log that will be sent during payload.
     * @param instructionSetImpact Information regarding features that are either enabled or disabled.
     */
    public suspend fun generateLogPayload(
        snapshots: List<Snapshots>,
        includeAndroidMessageDigest: Boolean,
        customLog: Map<String, String>? = null,
        transactionId: String? = null,
        instructionSetImpact: DisabledLogs? = null
    ): InMobileResult<Payload>
}
