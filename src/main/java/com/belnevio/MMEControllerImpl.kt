/*
 * Turns each request on one shared controller into work on a background coroutine scope, and
 * reports the result through the caller's callback. Each asynchronous operation has a public
 * overload that fixes the callback dispatcher to the main dispatcher, and an internal overload
 * that accepts any dispatcher. The internal overload wraps the callback with deliveredOn, launches
 * a freshly built lambda or coroutine object on the scope, and attaches a completion handler built
 * around that same wrapped callback. The whitebox, authentication and list-version calls instead
 * block the calling thread with runBlocking and return or throw directly. getUbaInstance uses
 * lockUba to guard setup of the shared provider instance.
 */
package com.belnevio

import android.app.Application
import android.content.pm.PackageManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.sse.core.MMECore
import com.belnevio.uba.Uba
import com.belnevio.uba.UbaProvider
import com.belnevio.uba.UbaUrlNotSetException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic

/**
 * The private constructor leaves instance as the only way to get an object, and Kotlin's default
 * lazy mode is synchronized, so concurrent first accesses still build exactly one.
 */
public class MMEControllerImpl private constructor() {

    // singleton
    public companion object {
        // facilitates the singleton design pattern
        @JvmStatic
        internal val instance: MMEControllerImpl by lazy { MMEControllerImpl() }

        // enables managed construction of the UBA instance
        internal val lockUba = Object()

        /**
         * Dispatchers.Default keeps launched work off the main thread, and SupervisorJob stops one
         * failed job from cancelling the scope and every other pending request. The scope is
         * private to this companion and nothing here cancels it, so started work keeps running
         * after the calling component goes away.
         */
        private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

        // dispatcher used when the caller does not supply one
        private val mainDispatcher = Dispatchers.Main
    }

    /** Performs InMobile root detection checks
     *
     * @param callbackDispatcher overrides the main dispatcher
     */
    public fun getRootDetectionState(findHiddenBinaries: Boolean = false,
                                     callback: InMobileRootLogCallback) =
        getRootDetectionState(findHiddenBinaries,
                              mainDispatcher,
                              callback)

    /**
     * Keeps the public parameter order with callbackDispatcher inserted before callback, so a
     * three-argument call resolves here while the two-argument public form always uses the main
     * dispatcher.
     */
    internal fun getRootDetectionState(findHiddenBinaries: Boolean = false,
                                       callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                       callback: InMobileRootLogCallback) {
        // Work runs on the shared scope, so this call returns at once; the log is delivered later
        // on callbackDispatcher.
        val callback = callback.deliveredOn(callbackDispatcher)
        // launch returns its Job at once, and invokeOnCompletion registers a handler that runs
        // when the job ends; the handler receives the Throwable that ended the job, or null on
        // normal completion.
        scope.launch {
            // findHiddenBinaries is passed through unchanged and stays false unless the caller
            // sets it.
            getRootDetectionStateLambda(findHiddenBinaries, callback)
        }.invokeOnCompletion(ExceptionCallbackRootLog(callback))

    }

    /**
     * Reports the malware detection state to the callback.
     *
     * @param callbackDispatcher overrides the main dispatcher
     */
    public fun getMalwareDetectionState(callback: InMobileMalwareLogCallback) =
        getMalwareDetectionState(mainDispatcher, callback)

    internal fun getMalwareDetectionState(callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                          callback: InMobileMalwareLogCallback) {
        // Shadowing the parameter makes the coroutine and the completion handler below share one
        // wrapped callback, and the raw one is never used again.
        val callback = callback.deliveredOn(callbackDispatcher)
        scope.launch {
            // A new MalwareStateCoroutine is built for each request and invoked at once, so this
            // object carries no state from one call to the next.
            MalwareStateCoroutine(callback)()
        }.invokeOnCompletion(MalwareLogErrorHandler(callback))


    }

    /**
     * serverURL has no default although it is nullable, so callers must always pass it; this class
     * does not check it for null and hands it straight to sendLogsLambda.
     */
    public fun sendLogs(logSelectionList: MutableList<String>? = null,
                        customMap: MutableMap<String, String>? = null,
                        transactionId: String? = null,
                        serverURL: String?,
                        disclosureMap: MutableMap<MMEConstants.DISCLOSURES, Boolean>? = null,
                        callback: InMobileStringObjectMapCallback) = sendLogs(logSelectionList,
                                                                              customMap,
                                                                              transactionId,
                                                                              serverURL,
                                                                              disclosureMap,
                                                                              mainDispatcher,
                                                                              callback)

    internal fun sendLogs(logSelectionList: MutableList<String>? = null,
                          customMap: MutableMap<String, String>? = null,
                          transactionId: String? = null,
                          serverURL: String?,
                          disclosureMap: MutableMap<MMEConstants.DISCLOSURES, Boolean>? = null,
                          callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                          callback: InMobileStringObjectMapCallback) {

        val callback = callback.deliveredOn(callbackDispatcher)
        scope.launch {
            // The argument order differs from this method's signature: serverURL and callback come
            // first, then the optional values.
            sendLogsLambda(serverURL, callback, logSelectionList, customMap, transactionId, disclosureMap)
        }.invokeOnCompletion(ExceptionCallbackStringMap(callback))

    }

    public fun updateDeviceToken(deviceToken: String?,
                                 serverURL: String?,
                                 callback: InMobileCallback<Map<String, Any>>) =
        updateDeviceToken(deviceToken,
                          serverURL,
                          mainDispatcher,
                          callback)

    /**
     * This is the only asynchronous operation here that validates an argument before any
     * background work starts.
     */
    internal fun updateDeviceToken(deviceToken: String?,
                                   serverURL: String?,
                                   callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                   callback: InMobileCallback<Map<String, Any>>) {

        // A null server URL reports the parameter error and ends the call.
        if (serverURL == null) {
            // The error goes to the unwrapped callback, synchronously on the calling thread,
            // because the deliveredOn wrapping only happens after this check.
            callback.onComplete(null,
                                InvalidParameterException("MISSING PARAMETER: SERVER URL",
                                                          "3196",
                                                          "Server url is null or empty"))
            // Returning here means no job is launched and no completion handler is attached, so
            // the callback fires once on this path.
            return
        }

        // From this point serverURL is smart-cast to String, which is what lets a non-null value
        // reach UpdateDeviceTokenLambda.
        val callback = callback.deliveredOn(callbackDispatcher)
        scope.launch {
            // run { invoke() } calls the object's invoke operator with no scope argument, the same
            // as calling it with empty parentheses.
            UpdateDeviceTokenLambda(deviceToken,
                                    serverURL,
                                    callback).run { invoke() }
        }.invokeOnCompletion(ExceptionCallbackMap(callback))
    }

    /**
     * serverUrl is non-null, so a Java caller passing null fails Kotlin's parameter check before
     * any work is launched.
     */
    public fun unregister(serverUrl: String,
                          callback: InMobileCallback<Map<String, Any>>) =
        unregister(serverUrl,
                   mainDispatcher,
                   callback)

    internal fun unregister(serverUrl: String,
                            callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                            callback: InMobileCallback<Map<String, Any>>) {

        val callback = callback.deliveredOn(callbackDispatcher)
        scope.launch {
            // Passing this hands the launching coroutine's scope to the lambda, so anything it
            // launches there becomes a child of this job, and the completion handler waits for
            // those children.
            UnregisterLambda(serverUrl,
                             callback)(this)
        }.invokeOnCompletion(MapCallbackErrorHandler(callback))
    }

    public fun sendCustomerResponse(response: String?,
                                    inAuthenticateMessage: InAuthenticateMessage?,
                                    serverURL: String?,
                                    customMap: MutableMap<String, String>? = null,
                                    eventId: String? = null,
                                    priority: String? = null,
                                    callback: InMobileCallback<Map<String, Any>>) =
        sendCustomerResponse(response,
                             inAuthenticateMessage,
                             serverURL,
                             customMap,
                             eventId,
                             priority,
                             mainDispatcher,
                             callback)

        /**
         * Unlike the public form, customMap, eventId and priority have no defaults here, so every
         * caller must supply them explicitly.
         */
        internal fun sendCustomerResponse(response: String?,
                                          inAuthenticateMessage: InAuthenticateMessage?,
                                          serverURL: String?,
                                          customMap: MutableMap<String, String>?,
                                          eventId: String?,
                                          priority: String?,
                                          callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                          callback: InMobileCallback<Map<String, Any>>) {

        val callback = callback.deliveredOn(callbackDispatcher)
        scope.launch {
            // The coroutine object takes serverURL and callback first, then the message, the
            // response and the optional values, which is not this method's parameter order.
            SendCustomerResponseCoroutine(serverURL,
                                          callback,
                                          inAuthenticateMessage,
                                          response,
                                          customMap,
                                          eventId,
                                          priority)(this)
        }.invokeOnCompletion(MapCallbackExceptionHandler(callback))
    }

    public fun sendCustomLog(customLogMap: MutableMap<String, String>?,
                             transactionId: String? = null,
                             serverURL: String?,
                             disclosureMap: MutableMap<MMEConstants.DISCLOSURES, Boolean>? = null,
                             callback: InMobileStringObjectMapCallback) =
        sendCustomLog(customLogMap,
                      transactionId,
                      serverURL,
                      disclosureMap,
                      mainDispatcher,
                      callback)

    /**
     * Same launch-and-handle pattern as sendLogs, but with a custom log map in place of the log
     * selection list.
     */
    internal fun sendCustomLog(customLogMap: MutableMap<String, String>?,
                               transactionId: String? = null,
                               serverURL: String?,
                               disclosureMap: MutableMap<MMEConstants.DISCLOSURES, Boolean>?,
                               callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                               callback: InMobileStringObjectMapCallback) {

        val callback = callback.deliveredOn(callbackDispatcher)
        scope.launch {
            sendCustomLogsLambda(serverURL, callback, customLogMap, transactionId, disclosureMap)
        }.invokeOnCompletion(ExceptionCallbackStringMapAlt(callback))
    }

    /**
     * Delegates to the overload below with mainDispatcher as the callback dispatcher.
     */
    internal fun initiate(application: Application,
                          accountGuid: String,
                          serverKeysMessage: ByteArray,
                          firstOptionalValue: String? = null,
                          secondOptionalValue: String? = null,
                          customMap: MutableMap<String, String>? = null,
                          serverUrl: String,
                          deviceToken: String? = null,
                          callback: InMobileCallback<Map<String, Any>>) {
        initiate(accountGuid,
                 serverKeysMessage,
                 firstOptionalValue,
                 secondOptionalValue,
                 customMap,
                 serverUrl,
                 deviceToken,
                 mainDispatcher,
                 callback)
    }

    /**
     * serverKeysMessage is passed on as the same array, not a copy, so a caller that changes it
     * after this returns may change what InitiateLambda reads.
     */
    internal fun initiate(accountGuid: String,
                          serverKeysMessage: ByteArray,
                          firstOptionalValue: String? = null,
                          secondOptionalValue: String? = null,
                          customMap: MutableMap<String, String>? = null,
                          serverUrl: String,
                          deviceToken: String? = null,
                          callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                          callback: InMobileCallback<Map<String, Any>>) {

        val callback = callback.deliveredOn(callbackDispatcher)
        scope.launch {
            InitiateLambda(accountGuid,
                           serverKeysMessage,
                           firstOptionalValue,
                           secondOptionalValue,
                           customMap,
                           serverUrl,
                           deviceToken,
                           callback)()
        }.invokeOnCompletion(ExceptionCallbackLambda(callback))
    }

    @Throws(InterruptedException::class)
    public fun authenticate(application: Application,
                            activity: FragmentActivity,
                            promptInfo: BiometricPrompt.PromptInfo,
                            callback: DeviceAccessBiometricsCallback) {
        // Blocks the calling thread until AuthenticateLambda finishes, so a call from the main
        // thread holds up the UI for that whole time.
        runBlocking {
            AuthenticateLambda(
                application,
                activity,
                promptInfo,
                callback)(this)
        }
    }

    public fun getPendingMessagesFromServer(serverURL: String?,
                                            callback: InMobileCallback<List<InAuthenticateMessage>>) =
        getPendingMessagesFromServer(serverURL,
                                     mainDispatcher,
                                     callback)

    internal fun getPendingMessagesFromServer(serverURL: String?,
                                              callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                              callback: InMobileCallback<List<InAuthenticateMessage>>) {
        val callback = callback.deliveredOn(callbackDispatcher)
        scope.launch {
            // Unlike updateDeviceToken, a null serverURL is not rejected here and reaches
            // PendingMessagesLambda unchanged.
            PendingMessagesLambda(serverURL, callback).run { invoke() }
        }.invokeOnCompletion(ListCallbackErrorHandler(callback))
    }

    /**
     * requestSelectionList and serverURL are non-null, so Java callers passing null fail before
     * any coroutine starts.
     */
    public fun requestListUpdate(requestSelectionList: MutableList<String>,
                                 deltaVersion: String? = null,
                                 serverURL: String,
                                 callback: InMobileStringObjectMapCallback) =
        requestListUpdate(requestSelectionList,
                          deltaVersion,
                          serverURL,
                          mainDispatcher,
                          callback)

    internal fun requestListUpdate(requestSelectionList: MutableList<String>,
                                   deltaVersion: String? = null,
                                   serverURL: String,
                                   callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                   callback: InMobileStringObjectMapCallback) {

        val callback = callback.deliveredOn(callbackDispatcher)
        scope.launch {
            // deltaVersion is passed first, ahead of the selection list, although it is the second
            // parameter of this method.
            RequestListUpdateLambda(deltaVersion,
                                    requestSelectionList,
                                    serverURL,
                                    callback)(this)
        }.invokeOnCompletion(RequestListUpdateErrorHandler(callback))
    }

    @Throws(InterruptedException::class)
    public fun requestListVersion(signatureFile: String): String? {
        // Blocks the caller and returns whatever the lambda yields, null included; no callback or
        // dispatcher is involved.
        return runBlocking { RequestListVersionLambda(signatureFile).run { invoke() } }
    }

    /**
     * policies arrives as an array and is passed on as that array, not spread, so the coroutine
     * receives the whole set; a call with no policies gives it an empty array.
     */
    @Throws(InterruptedException::class)
    public fun whiteBoxReadItem(name: String,
                                vararg policies: WhiteboxPolicy): ByteArray =
        runBlocking { WhiteBoxReadItemCoroutine(name,
                                                policies)() }

    /**
     * Of the four whitebox calls, only this one passes the runBlocking scope into its coroutine;
     * exceptions from any of the four reach the caller through runBlocking.
     */
    public fun whiteBoxDestroyItem(name: String,
                                   vararg policies: WhiteboxPolicy): String =
        runBlocking { WhiteboxDestroyItemCoroutine(name,
                                                   policies)(this) }

    public fun whiteBoxCreateItem(filename: String,
                                  data: ByteArray,
                                  vararg policies: WhiteboxPolicy): String =
        runBlocking { WhiteBoxCreateItem(filename,
                                         data,
                                         policies)() }

    public fun whiteBoxUpdateItem(name: String,
                                  data: ByteArray,
                                  vararg policies: WhiteboxPolicy): String =
        runBlocking { WhiteBoxUpdateItem(name,
                                         data,
                                         policies)() }


    /**
     * These appear to Java as checked exceptions; nothing in this method catches them, so any
     * exception thrown by the calls below goes to the caller.
     */
    @Throws(PackageManager.NameNotFoundException::class,
            SDKLicenseException::class,
            SdkNotRegisteredException::class,
            UbaUrlNotSetException::class)
    public fun getUbaInstance(): com.belnevio.uba.Uba? {
        // Runs before any instance check, so every call blocks on it first, even one that finds an
        // existing instance; if it throws, the method ends before UbaProvider is touched.
        runBlocking { GetBeaconInstanceStats()() }

        // Fast path that reads instance without taking lockUba; once an instance exists, callers
        // never reach the lock.
        if (UbaProvider.instance != null) {
            return UbaProvider.instance
        }

        // Holding lockUba serializes the slow path: two callers that both saw null enter one at a
        // time, and if init set instance, the second one skips it.
        synchronized(lockUba) {
            // the caller that gets here kicks off an async coroutine to create the UBA instance,
            // the null check below then initializes it directly if that has not happened yet
            scope.async {
                // This body runs on a Default thread and must take lockUba itself, so it cannot
                // enter until the enclosing block releases the lock, after the direct init below
                // has already run.
                withContext(Dispatchers.Default) {
                    // only initialize if no initialization has occurred yet
                    synchronized(lockUba) {
                        if (UbaProvider.instance == null) {
                            UbaProvider.init(MMECore.instance.appContext)
                        }
                    }
                }
            }
            // This runs on the calling thread while the lock is still held, so any init started
            // here finishes before the method returns.
            if (UbaProvider.instance == null) {
                UbaProvider.init(MMECore.instance.appContext)
            }
        }
        // Read after the lock is released, so this returns null only if init left instance unset.
        return UbaProvider.instance
    }
}
