package com.belnevio

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.logging.Bio
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MMEImpl private constructor() {

    /**
     * initializes the environment
     * @param application reference to the application object
     * @param accountGuid account id
     * @param serverKeysMessage server keys message
     * @param applicationId application id
     * @param advertisingId advertising id of the device
     */
    fun init(
        application: Application?,
        accountGuid: String?,
        serverKeysMessage: ByteArray?,
        applicationId: String? = null,
        advertisingId: String? = null,
        callback: InMobileCallback<String>
    ) {
        // Forwards to the internal overload so the default dispatcher is filled in here. Public
        // callers cannot choose it.
        init(
            application,
            accountGuid,
            serverKeysMessage,
            applicationId,
            advertisingId,
            defaultDispatcher,
            callback
        )
    }

    /**
     * Returns before initialisation completes, so the caller must wait for callback before relying
     * on the initialised state.
     */
    internal fun init(
        application: Application?,
        accountGuid: String?,
        serverKeysMessage: ByteArray?,
        applicationId: String? = null,
        advertisingId: String? = null,
        callbackDispatcher: CoroutineDispatcher = defaultDispatcher,
        callback: InMobileCallback<String>
    ) {
        // The launch returns at once and the outcome reaches the caller only through callback. The
        // completion handler wraps the same callback, so a failure of the coroutine is reported
        // there as well. Each asynchronous method below follows this pattern with the same launch
        // arguments.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { MMEInitSuspend(application, accountGuid, serverKeysMessage, applicationId, advertisingId, callback).run() }.invokeOnCompletion(MessageErrorHandler(callback))
    }

    /**
     * Performs the upgrade for the given account and device data
     */
    fun upgrade(
        application: Application?,
        accountGUID: String?,
        serverKeysMessage: ByteArray?,
        applicationID: String? = null,
        advertisingID: String? = null,
        deviceToken: String? = null,
        callback: InMobileCallback<ByteArray>
    ) {
        // Forwards every argument plus the default dispatcher to the internal overload.
        upgrade(application, accountGUID, serverKeysMessage, applicationID, advertisingID, deviceToken, defaultDispatcher, callback)
    }

    /**
     * The dispatcher sits just before the callback so that positional calls from the public
     * overload line up.
     */
    internal fun upgrade(
        application: Application?,
        accountGUID: String?,
        serverKeysMessage: ByteArray?,
        applicationID: String? = null,
        advertisingID: String? = null,
        deviceToken: String? = null,
        callbackDispatcher: CoroutineDispatcher = defaultDispatcher,
        callback: InMobileCallback<ByteArray>
    ) {
        // Same launch pattern as init. The upgrade outcome, including a failure caught at
        // completion, is delivered as a ByteArray through callback.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { UpgradeCoroutine(application, accountGUID, serverKeysMessage, applicationID, advertisingID, deviceToken, callback) }.invokeOnCompletion(MMEImplErrorCallbackLambda(callback))
    }

    /**
     * checks if the user is registered
     * @return true if registered, false otherwise
     */
    fun isRegistered(): Boolean = runBlocking { MMEIsRegisteredCoroutine()() }

    /**
     *  Generates a payload based on the input list request and the current version of the list.
     *  @param requestList List of items that are to be collected
     *  @param callback receives the offline payload of the list request
     */
    fun generateListRequestPayload(requestList: List<String>, version: String? = null, callback: InMobileByteArrayCallback) {
        // Forwards unchanged. The list is already non-null at this point.
        generateListRequestPayload(requestList, version, defaultDispatcher, callback)
    }

    /**
     * This overload accepts a null list, while the public overload requires a non-null one. A null
     * therefore only arrives from callers inside the module.
     */
    internal fun generateListRequestPayload(requestList: List<String>?, version: String? = null, callbackDispatcher: CoroutineDispatcher = defaultDispatcher, callback: InMobileByteArrayCallback) {
        // Same launch pattern as the other asynchronous methods, with a list-specific error
        // handler.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { listRequest(this, requestList, version, callback) }.invokeOnCompletion(ByteArrayCallbackFailureHandler(callback))
    }

    /**
     * Retrieves the current version of the given list type
     * @param listType list type to look up
     * @return the version id
     */
    fun getListVersion(listType: String?): String = runBlocking { ListVersionLambda(listType).invoke() } as String

    /**
     * Unregisters the device.
     */
    fun unRegister(callback: InMobileByteArrayCallback) {
        // Forwards with the default dispatcher, matching every other public overload.
        unRegister(defaultDispatcher, callback)
    }

    internal fun unRegister(callbackDispatcher: CoroutineDispatcher = defaultDispatcher, callback: InMobileByteArrayCallback) {

        // No input is needed. Success and failure both go to the single byte-array callback.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { MmeUnRegisterLambda(callback).invoke(this) }.invokeOnCompletion(ByteArrayErrorReportingLambda(callback))

    }

    /**
     * Handles an incoming payload
     * @param byteArray bytes of the message to handle
     */
    fun handlePayload(byteArray: ByteArray?, callback: InMobileCallback<Map<String, Any>>) {
        // Forwards the possibly null payload unchanged.
        handlePayload(byteArray, defaultDispatcher, callback)
    }

    /**
     * The payload may be null here. Whatever the coroutine does with it is reported through
     * callback as a map or through the completion handler.
     */
    internal fun handlePayload(byteArray: ByteArray?, callbackDispatcher: CoroutineDispatcher = defaultDispatcher, callback: InMobileCallback<Map<String, Any>>) {
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { HandlePayloadContinuation(byteArray, callback)(this) }.invokeOnCompletion(ErrorCallbackLambda2(callback))
    }

    /**
     * Call to get current customer response based on the original IAM sent
     *
     * @param message InAuthenticateMessage to generate a response for
     * @param firstDataItem Any extra information to be passed that might be incorporated
     * into the response.
     * @param secondDataItem
     *
     * @param callback receives the generated payload
     */
    internal fun generateCustomerResponsePayload(
        message: InAuthenticateMessage?,
        response: String,
        firstDataItem: String?,
        secondDataItem: String?,
        callback: InMobileCallback<ByteArray>
    ) {
        // This method has no public overload and no dispatcher parameter, so it is only reachable
        // from within the module.
        coroutineScope.launch { CustomerResponseTask(message, callback, response, firstDataItem, secondDataItem)(this) }.invokeOnCompletion(CustomerResponseErrorHandler(callback))
    }

    /**
     * Builds the payload to register a new device
     *
     * @param customLog Map<String, String> Map of custom log items to store
     * with the record in the profile.
     *
     * @param deviceToken String? device token
     *
     * @param callback InMobileCallback<ByteArray> receives the registration payload
     */
    fun generateRegistrationPayload(
        customLog: Map<String, String>? = null,
        deviceToken: String? = null,
        callback: InMobileCallback<ByteArray>
    ) {
        // Forwards the optional log and token with the default dispatcher.
        generateRegistrationPayload(customLog, deviceToken, defaultDispatcher, callback)
    }

    internal fun generateRegistrationPayload(
        customLog: Map<String, String>? = null,
        deviceToken: String? = null,
        callbackDispatcher: CoroutineDispatcher = defaultDispatcher,
        callback: InMobileCallback<ByteArray>
    ) {
        // customLog and deviceToken are both optional. Null values are passed through unchanged to
        // the coroutine.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { RegistrationPayloadLambda(customLog, deviceToken, callback)(this) }.invokeOnCompletion(ErrorReportingLambda(callback))
    }

    /**
     * Builds a request for pending messages.
     *
     * @param callback InMobileCallback<ByteArray?> receives the request payload
     */
    internal fun generatePendingMessagesRequest(callback: InMobileCallback<ByteArray>) {
        // The callback type allows a null payload, so a successful result may carry no bytes.
        coroutineScope.launch { PendingMessagesCoroutine(callback)(this) }.invokeOnCompletion(ExceptionCallbackHandler(callback))
    }

    /**
     * Builds a log payload from custom log information
     *
     * @param customLog custom log data to be stored
     * @param disclosureMap list of disclosures to be audited and if they passed user consent
     * @param callback receives the log payload
     */
    fun generateCustomLogPayload(customLog: Map<String, String>? = null, disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>? = null, callback: InMobileByteArrayCallback) {
        // A custom log collects no selection list and no transaction id. It is the only path that
        // sets auditType to true.
        generateLogPayload(null, null, customLog, true, disclosureMap, callback = callback)
    }

    /**
     * Collects the device and/or transactional data then packages it up into a log payload
     *
     * @param logSelectionList List of items that are to be collected and
     * returned in the log payload.
     *
     *  @param transactionId Identifier to associate the current transaction with the collected log data
     *
     * @param callback receives the log payload
     */
    fun generateLogPayload(logSelectionList: List<String>? = null, transactionId: String? = null, disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>? = null, callback: InMobileCallback<ByteArray>) {
        // The log payload path never carries a custom log and always passes auditType false, which
        // separates it from generateCustomLogPayload.
        generateLogPayload(logSelectionList, transactionId, customLog = null, false, disclosureMap, defaultDispatcher, callback)
    }

    internal fun generateLogPayload(logSelectionList: List<String>? = null, transactionId: String? = null, customLog: Map<String, String>? = null, auditType: Boolean = false, disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>?, callbackDispatcher: CoroutineDispatcher = defaultDispatcher, callback: InMobileCallback<ByteArray>) {

        // The constructor takes customLog before transactionId, unlike this method's parameter
        // order, so the argument order here must not be reshuffled.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { GenerateLogPayloadCoroutine(logSelectionList, customLog, transactionId, disclosureMap, auditType, callback)() }.invokeOnCompletion(ErrorCallbackLambda(callback))

    }

    /**
     * Method used to update the device token associated with the stored profile
     *
     * @param deviceToken new device token value
     */
    internal fun generateUpdateDeviceTokenPayload(deviceToken: String? = null, callback: InMobileCallback<ByteArray>, callbackDispatcher: CoroutineDispatcher = defaultDispatcher) {

        // The callback here also admits a null payload. The dispatcher parameter comes last,
        // unlike the other internal overloads.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { updateDeviceToken(this, deviceToken, callback) }.invokeOnCompletion(ByteArrayCallbackErrorHandler(callback))

    }

    /**
     *  Generates a delta payload based on the input list request and the current version of the list.
     *  @param requestList List of items that are to be collected
     *  @param callback receives the offline payload of the delta request
     */
    fun generateDeltaRequestPayload(requestList: List<String>, version: String? = null, callback: InMobileByteArrayCallback) {
        // Forwards unchanged with the default dispatcher.
        generateDeltaRequestPayload(requestList, version, defaultDispatcher, callback)
    }

    /**
     * This overload also admits a null request list, unlike its public counterpart.
     */
    internal fun generateDeltaRequestPayload(requestList: List<String>?, version: String? = null, callbackDispatcher: CoroutineDispatcher = defaultDispatcher, callback: InMobileByteArrayCallback) {
        // The completion handler receives the same callback, so errors surface through the
        // byte-array callback.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { DeltaPayloadLambda(requestList, version, callback)(this) }.invokeOnCompletion(MMEExceptionHandler(callback))
    }

    /**
     * Retrieves the root detection state of the device.
     *
     * @param callback InMobileRootLogCallback - callback to receive
     * root detection logs
     *
     */
    fun getRootDetectionState(detectHiddenBinaries: Boolean = false, callback: InMobileRootLogCallback) {
        // Forwards the detection flag together with the default dispatcher.
        getRootDetectionState(detectHiddenBinaries, defaultDispatcher, callback)
    }

    /**
     * detectHiddenBinaries defaults to false, so the extra hidden-binary check only runs when the
     * caller asks for it.
     */
    internal fun getRootDetectionState(detectHiddenBinaries: Boolean = false, callbackDispatcher: CoroutineDispatcher = defaultDispatcher, callback: InMobileRootLogCallback) {
        // Errors caught at completion are delivered through the root log callback.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { RootDetectionSuspend(detectHiddenBinaries, callback).run() }.invokeOnCompletion(RootLogErrorHandler(callback))
    }

    /**
     * Retrieves the malware detection state of the device
     *
     * @param callback InMobileMalwareLogCallback - callback to receive malware detection state
     */
    fun getMalwareDetectionState(callback: InMobileMalwareLogCallback) {
        // Forwards with the default dispatcher.
        getMalwareDetectionState(defaultDispatcher, callback)
    }

    internal fun getMalwareDetectionState(callbackDispatcher: CoroutineDispatcher = defaultDispatcher, callback: InMobileMalwareLogCallback) {

        // Detection results and failures both arrive through the malware log callback.
        val callback = callback.deliveredOn(callbackDispatcher)
        coroutineScope.launch { MalwareStateCoroutine(callback)() }.invokeOnCompletion(MalwareLogErrorHandler(callback))

    }

    /**
     * Checks whether the device token is updated.
     *
     * @param deviceToken token to check
     */
    fun isDeviceTokenUpdated(deviceToken: String?): Boolean = runBlocking { DeviceTokenCoroutine(deviceToken)() }

    /**
     * Method used to check if biometrics is enrolled on device.
     *
     * @return Boolean of whether or not biometric data has been enrolled
     */
    fun isBiometricsEnrolled(): Boolean = runBlocking { IsBiometricsEnrolledCoroutine()() }

    /**
     * shows the users biometrics prompt and validates them
     *
     * @param activity reference to the current active activity
     * @param promptInfo object that defines the content of the prompt to display
     * @param callback object implemented by the caller that is used to receive the callback
     */
    fun authenticate(activity: FragmentActivity, promptInfo: BiometricPrompt.PromptInfo, callback: DeviceAccessBiometricsCallback) {
        // Blocks the calling thread while the coroutine sets up the prompt. The authentication
        // outcome is delivered through callback, not as a return value.
        runBlocking {
            MMEAuthenticateCoroutine(activity, promptInfo, callback)()
        }
    }

    /**
     * creates a whitebox item
     *
     * @param name identifier name used to store or retrieve the data
     * @param data the byteArray data to be stored
     * @param policies used to specify how to handle errors during the operations
     * @return the resulting string value
     */
    fun whiteBoxCreateItem(name: String?, data: ByteArray?, vararg policies: WhiteboxPolicy): String {
        // The call blocks the calling thread until the lambda finishes. A result counts as success
        // only when isSuccess is set and the value is non-null; anything else falls through to the
        // error path.
        val result = runBlocking { MMEImplCreateItemLambda(name, data, policies)(this) }
        if (result.isSuccess && result.result != null) {
            // The same trace call is made on both branches, so one trace is always logged whatever
            // the outcome.
            Bio.trace()
            return result.result
        }
        Bio.trace()
        // The error is tagged with "6015" before it is thrown, so the caller sees the code of this
        // operation first. If error is null, the safe call skips the tag and the !! on the next
        // line throws a NullPointerException instead.
        result.error?.prependCode("6015")
        throw result.error!!
    }

    /**
     * updates the whitebox item that matches the identifier name
     *
     * @param name identifier name used to store or retrieve the data
     * @param data the byteArray data to be stored
     * @param policies used to specify how to handle errors during the operations
     * @return the resulting string value
     */
    fun whiteBoxUpdateItem(name: String?, data: ByteArray?, vararg policies: WhiteboxPolicy): String = runBlocking { WhiteBoxUpdateCoroutine(name, data, policies) }

    /**
     * removes the whitebox item that matches the identifier name
     *
     * @param name identifier name used to store or retrieve the data
     * @param policies used to specify how to handle errors during the operations
     * @return the resulting string value
     */
    fun whiteBoxDestroyItem(name: String?, vararg policies: WhiteboxPolicy): String = runBlocking { WhiteboxDestroyItemLambda(name, policies).invoke(this) }

    /**
     * returns the whitebox data that matches the identifier name
     *
     * @param name identifier name used to store or retrieve the data
     * @return the stored byteArray data
     */
    fun whiteBoxReadItem(name: String?, vararg policies: WhiteboxPolicy): ByteArray = runBlocking { MMEImplReadItemLambda(name, policies)(this) } as ByteArray

    /**
     * All shared state lives here, so every call on the instance shares one scope and one default
     * dispatcher.
     */
    companion object {

        /**
         * The private constructor plus the lazy delegate keep this the only MMEImpl. Kotlin's
         * default lazy mode is synchronized, so concurrent first calls still build just one
         * object.
         */
        @JvmStatic
        internal val instance: MMEImpl by lazy { MMEImpl() }
        /**
         * A single scope is shared by every asynchronous call on the one instance. It is built
         * once, when the companion is initialised, from the shared dispatcher plus the context
         * from createContext().
         */
        private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        /**
         * Every public overload passes this dispatcher. Only the internal overloads let a caller
         * inside the module supply another one.
         */
        private val defaultDispatcher = Dispatchers.Main
    }
}
