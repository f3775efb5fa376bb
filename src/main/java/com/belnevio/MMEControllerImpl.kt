package com.belnevio

import android.app.Application
import android.content.pm.PackageManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.braintreepayments.api.h0_2
import com.belnevio.sse.core.MMECore
import com.belnevio.uba.Uba
import com.belnevio.uba.UbaProvider
import com.belnevio.uba.UbaUrlNotSetException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic

/**
 * Entry point for the SDK's public operations; the constructor is private so all access goes
 * through the companion instance.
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
         * One scope shared by every call; cancelling it ends all pending work and each pending
         * callback gets a completion throwable.
         */
        private val scope = CoroutineScope(Dispatchers.Default + h0_2.a())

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
     * Internal overload that also takes a dispatcher; the public one always passes the main
     * dispatcher.
     */
    internal fun getRootDetectionState(findHiddenBinaries: Boolean = false,
                                       callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                       callback: InMobileRootLogCallback) {
        // Work runs on the shared scope, so this call returns at once; the log is delivered later
        // and on a background thread, since callbackDispatcher is not applied here.
        scope.launch {
            val log = RootCheckUtil.getDetectionState(findHiddenBinaries)
            callback.onLogReceived(log)
        }.invokeOnCompletion { throwable ->
            if (null != throwable) {
                callback.onComplete(throwable)
            }
        }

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
        scope.launch {
            callback.onLogReceived(MalwareDetectionUtil.getDetectionState(
                MMECore.instance.appContext))
        }.invokeOnCompletion { throwable ->
            if (null != throwable) {
                callback.onComplete(throwable)
            }
        }


    }

    /**
     * Public entry; null selection and maps are passed on unchanged to collection and sending.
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

        scope.launch {
            // A fresh collector per call, so nothing collected carries over between sendLogs
            // invocations.
            val inMobileLogCollect = InMobileLogCollect()

            val logData = mutableMapOf<String, Any?>()

            // collect the selected logs into logData
            inMobileLogCollect.getLogs(logSelectionList, logData)

            // The caller receives the raw collected map and hands back a result object through the
            // lambda; only then is the message sent, so the send never happens if the callback
            // does not invoke the lambda.
            callback.onLogsReceived( // supply the callback with the logs data
                logData) { resultJSONObject, exception ->
                OTMessageUtil.sendLogsMessage(resultJSONObject,
                                              customMap,
                                              serverURL,
                                              transactionId,
                                              disclosureMap,
                                              callback)
            }

        }.invokeOnCompletion { throwable: Throwable? ->
            if (null != throwable) {
                // The cast assumes the failure is an Exception; a completion throwable that is an
                // Error would instead raise ClassCastException inside this handler.
                callback.onComplete(null, throwable as Exception)
            }
        }

    }

    public fun updateDeviceToken(deviceToken: String?,
                                 serverURL: String?,
                                 callback: InMobileCallback<Map<String, Any>>) =
        updateDeviceToken(deviceToken,
                          serverURL,
                          mainDispatcher,
                          callback)

    internal fun updateDeviceToken(deviceToken: String?,
                                   serverURL: String?,
                                   callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                   callback: InMobileCallback<Map<String, Any>>) {

        // A null server URL reports the parameter error, yet execution continues into the launch
        // below, so the callback can be completed a second time by the engine call.
        if (serverURL == null) {
            callback.onComplete(null,
                                InvalidParameterException("MISSING PARAMETER: SERVER URL",
                                                          "3196",
                                                          "Server url is null or empty"))
        }

        scope.launch {
            InMobileOTEngineUtils.UpdateDeviceToken(deviceToken,
                                                    serverURL,
                                                    callback)
        }.invokeOnCompletion { throwable: Throwable? ->
            if (null != throwable) {
                callback.onComplete(null, throwable as Exception)
            }
        }
    }

    public fun unregister(serverUrl: String,
                          callback: InMobileCallback<Map<String, Any>>) =
        unregister(serverUrl,
                   mainDispatcher,
                   callback)

    internal fun unregister(serverUrl: String,
                            callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                            callback: InMobileCallback<Map<String, Any>>) {

        scope.launch {
            InMobileOTEngineUtils.Unregister(serverUrl,
                                             callback)
        }.invokeOnCompletion { throwable: Throwable? ->
            if (null != throwable) {
                callback.onComplete(null, throwable as Exception)
            }
        }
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

        internal fun sendCustomerResponse(response: String?,
                                          inAuthenticateMessage: InAuthenticateMessage?,
                                          serverURL: String?,
                                          customMap: MutableMap<String, String>?,
                                          eventId: String?,
                                          priority: String?,
                                          callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                          callback: InMobileCallback<Map<String, Any>>) {

        scope.launch {
            // Exceptions from the engine are caught here and passed to the core, so
            // invokeOnCompletion only sees throwables that escape this block, such as
            // cancellation; the callback is not completed for a caught exception.
            try {
                InMobileOTEngineUtils.CustomerResponse(response,
                                                       inAuthenticateMessage,
                                                       serverURL,
                                                       customMap,
                                                       eventId,
                                                       priority,
                                                       callback)
            } catch (ex: Exception) {
                LOG_ERROR(this, ex)
                MMECore.instance.processException(ex)
            }
        }.invokeOnCompletion { throwable: Throwable? ->
            if (null != throwable) {
                callback.onComplete(null, throwable as Exception)
            }
        }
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

    internal fun sendCustomLog(customLogMap: MutableMap<String, String>?,
                               transactionId: String? = null,
                               serverURL: String?,
                               disclosureMap: MutableMap<MMEConstants.DISCLOSURES, Boolean>?,
                               callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                               callback: InMobileStringObjectMapCallback) {

        scope.launch {
            // A non-null map is sent as a custom log through the callback's formatting step; a
            // null map instead sends every collected log under the "AllLogs" selection.
            if (null != customLogMap) {
                val logData = mutableMapOf<String, Any?>()
                // callback.onLogsReceived will return the log data the way we want to format it
                try {
                    callback.onLogsReceived(logData) { resultJSONObject, _ ->
                        OTMessageUtil.sendLogsMessage(resultJSONObject,
                                                      customLogMap as MutableMap<String?, String?>?,
                                                      serverURL,
                                                      transactionId,
                                                      disclosureMap,
                                                      callback)
                    }
                } catch (ex: Exception) {
                    LOG_DEBUG(this, "Exception in sendCustomLog", ex)
                    callback.onComplete(null, ex)
                }
            } else {

                InMobileLogCollect.getInstance()
                    .sendCollectedInMobileLogsToServer("AllLogs",
                                                       transactionId,
                                                       serverURL,
                                                       disclosureMap,
                                                       callback)
            }
        }.invokeOnCompletion { throwable: Throwable? ->
            if (null != throwable) {
                callback.onComplete(null, throwable as Exception)
            }
        }
    }

    internal fun initiate(application: Application,
                          accountGuid: String,
                          serverKeysMessage: ByteArray,
                          firstOptionalValue: String? = null,
                          secondOptionalValue: String? = null,
                          customMap: MutableMap<String, String>? = null,
                          serverUrl: String,
                          deviceToken: String? = null,
                          callback: InMobileCallback<Map<String, Any>>) {
        // The application argument is not forwarded; this overload only fixes the callback
        // dispatcher to the main dispatcher.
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

    internal fun initiate(accountGuid: String,
                          serverKeysMessage: ByteArray,
                          firstOptionalValue: String? = null,
                          secondOptionalValue: String? = null,
                          customMap: MutableMap<String, String>? = null,
                          serverUrl: String,
                          deviceToken: String? = null,
                          callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                          callback: InMobileCallback<Map<String, Any>>) {

        scope.launch {
            try {
                // The scope already runs on Dispatchers.Default, so this switch keeps the same
                // pool and adds only a child context for the engine call.
                withContext(Dispatchers.Default) {
                    InMobileOTEngineUtils.Initiate(
                        accountGuid,
                        serverKeysMessage,
                        firstOptionalValue,
                        secondOptionalValue,
                        customMap,
                        serverUrl,
                        deviceToken,
                        callback)
                }
            } catch (ex: Exception) {
                // Like sendCustomerResponse, a caught exception goes to the core rather than to
                // the callback; the callback hears about it only if the engine reported it itself.
                LOG_ERROR(this, ex)
                MMECore.instance.processException(ex)
            }
        }.invokeOnCompletion { throwable ->
            if (null != throwable) {
                callback.onComplete(null, throwable as Exception)
            }
        }
    }

    @Throws(InterruptedException::class)
    public fun authenticate(application: Application,
                            activity: FragmentActivity,
                            promptInfo: BiometricPrompt.PromptInfo,
                            callback: DeviceAccessBiometricsCallback) {
        // Blocks the calling thread until the authentication coroutine finishes; calling this from
        // the main thread holds it for the whole prompt flow.
        runBlocking(block = AuthenticateLambda(
            application,
            activity,
            promptInfo,
            callback))
    }

    public fun getPendingMessagesFromServer(serverURL: String?,
                                            callback: InMobileCallback<MutableList<InAuthenticateMessage>>) =
        getPendingMessagesFromServer(serverURL,
                                     mainDispatcher,
                                     callback)

    internal fun getPendingMessagesFromServer(serverURL: String?,
                                              callbackDispatcher: CoroutineDispatcher = mainDispatcher,
                                              callback: InMobileCallback<MutableList<InAuthenticateMessage>>) {
        scope.launch {
            val pendingMessageList = OTAuthenticationHandler.getPendingMessages(serverURL)
            // A successful fetch completes the callback with the list and a null error; a thrown
            // error completes it again below with a null list.
            callback.onComplete(pendingMessageList, null)
        }.invokeOnCompletion { throwable: Throwable? ->
            if (null != throwable) {
                callback.onComplete(null, throwable as Exception)
            }
        }
    }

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

        scope.launch {
            try {
                RootAndMalwareDetection.createCallback(
                    requestSelectionList,
                    deltaVersion,
                    serverURL,
                    callback)
            } catch (ex: Exception) {
                // A failure here is only logged, so the callback is not completed for it and the
                // caller may wait with no result.
                LOG_ERROR(this, ex)
            }
        }.invokeOnCompletion { throwable: Throwable? ->
            if (null != throwable) {
                callback.onComplete(null, throwable as Exception)
            }
        }
    }

    @Throws(InterruptedException::class)
    public fun requestListVersion(signatureFile: String): String? {
        // Runs synchronously and blocks the caller until the version is read; null is passed
        // through from the lambda as it stands.
        return runBlocking(block = RequestListVersionLambda(signatureFile))
    }

    /**
     * Each whitebox call below blocks the calling thread until its coroutine returns, and passes
     * the vararg policies on as one array.
     */
    @Throws(InterruptedException::class)
    public fun whiteBoxReadItem(name: String,
                                vararg policies: WhiteboxPolicy?): ByteArray =
        runBlocking(block = WhiteBoxReadItemCoroutine(name,
                                                      policies))

    public fun whiteBoxDestroyItem(name: String,
                                   vararg policies: WhiteboxPolicy?): String =
        runBlocking(block = WhiteboxDestroyItemCoroutine(name,
                                                         policies))

    public fun whiteBoxCreateItem(filename: String,
                                  data: ByteArray,
                                  vararg policies: WhiteboxPolicy?): String =
        runBlocking(block = WhiteBoxCreateItem(filename,
                                               data,
                                               policies))

    public fun whiteBoxUpdateItem(name: String,
                                  data: ByteArray,
                                  vararg policies: WhiteboxPolicy?): String =
        runBlocking(block = WhiteBoxUpdateItem(name,
                                               data,
                                               policies))


    @Throws(PackageManager.NameNotFoundException::class,
            SDKLicenseException::class,
            SdkNotRegisteredException::class,
            UbaUrlNotSetException::class)
    /**
     * Returns the existing UBA instance when one is present, otherwise creates it from the core
     * application context before returning it.
     */
    public fun getUbaInstance(): com.belnevio.uba.Uba? {

        if (UbaProvider.getInstance() != null) {
            return UbaProvider.getInstance()
        }

        // The fast path above reads the provider without the lock, so two callers can both see
        // null and arrive here; holding lockUba makes the inline check below and its init run for
        // one caller at a time.
        synchronized(lockUba) {
            // the caller that gets here kicks off an async coroutine to create the UBA instance,
            // the null check below then initializes it directly if that has not happened yet
            scope.async {
                // The async block is never awaited, so its result and any exception it throws are
                // not seen by this caller; a failure there surfaces only through the scope.
                withContext(Dispatchers.Default) {
                    // only initialize if no initialization has occurred yet
                    if (UbaProvider.getInstance() == null) {
                        UbaProvider.init(MMECore.instance.appContext)
                    }
                }
            }
            // This check runs on the calling thread right after the async block is started, so
            // either path may perform the init; both test for null first, and the caller always
            // gets an instance back unless init itself throws.
            if (UbaProvider.getInstance() == null) {
                UbaProvider.init(MMECore.instance.appContext)
            }
        }
        return UbaProvider.getInstance()
    }
}
