/*
 * Reads connection settings from an asset properties file and then runs a chain of asynchronous
 * MMEController calls, reporting each outcome through MMEWrapperCallback. Both entry points reload
 * the settings into the object's shared fields before anything is launched, because the launch
 * helpers read those fields with non-null assertions. Steps are chained by wrapping callbacks:
 * initiate runs first, a successful initiate starts the list update, and in sendDeviceData a
 * successful list update starts the log upload. Load failures reach the callback with code 9001,
 * and controller or coroutine failures are tagged with 9000.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import com.belnevio.uba.UbaProvider
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Process-wide singleton; every call to loadProperties overwrites these fields, so concurrent
 * callers share and replace the same settings.
 */
internal object MMEWrapperImpl {
    private var serverKeysMessage: ByteArray? = null
    private var logUrl: String? = null
    private var registerUrl: String? = null
    private var applicationId: String? = null
    private var accountGuid: String? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later initiate, list
     * update or log jobs still run.
     */
    private val coroutineScope =
        CoroutineScope(Dispatchers.Default.plus(SupervisorJob()))

    /**
     * Returns true only when registerUrl, logUrl, accountGuid and the server keys file name are
     * non-empty and that file has at least one byte; otherwise it reports to callback and returns
     * false, and callers stop without further callbacks.
     */
    private fun loadProperties(callback: MMEWrapperCallback?): Boolean {
        try {
            val properties = Properties()
            val inputStream =
                MMECore.instance.appContext.assets.open(PROPERTIES_FILE_NAME)
            properties.load(inputStream)

            // Quote characters are removed, so a value written as "abc" with quotes becomes abc;
            // applicationId is never checked and may stay null.
            registerUrl = properties.getProperty(REGISTER_URL)?.replace("\"", "")
            logUrl = properties.getProperty(LOG_URL)?.replace("\"", "")
            accountGuid = properties.getProperty(ACCOUNT_GUID)?.replace("\"", "")
            applicationId = properties.getProperty(APPLICATION_ID)?.replace("\"", "")

            val serverKeysMessageFile = properties.getProperty(SERVER_KEYS_MESSAGE)?.replace("\"", "")
            if (registerUrl.isNullOrEmpty()) {
                throw Exception("$REGISTER_URL is null or empty")
            }
            if (logUrl.isNullOrEmpty()) {
                throw Exception("$LOG_URL is null or empty")
            }
            if (accountGuid.isNullOrEmpty()) {
                throw Exception("$ACCOUNT_GUID is null or empty")
            }
            if (serverKeysMessageFile.isNullOrEmpty()) {
                throw Exception("$SERVER_KEYS_MESSAGE is null or empty")
            }
            // The serverKeysMessage property names a second asset file, and that file's raw bytes
            // become serverKeysMessage.
            val serverKeysFile =
                MMECore.instance.appContext.assets.open(serverKeysMessageFile)
            serverKeysMessage = serverKeysFile.readBytes()
            if (serverKeysMessage?.isNotEmpty() == true) {
                return true
            } else {
                throw Exception("Failed to load $SERVER_KEYS_MESSAGE")
            }
        } catch (e: Exception) {
            // Any exception here, including a missing asset or one of the throws above, is
            // reported with code 9001 and its text in the message.
            callback?.onComplete(
                false, null, InMobileException(
                    "MME_WRAPPER_EXCEPTION",
                    "9001",
                    "Failed to load inmobile properties, $e"
                )
            )
            return false
        }
    }

    internal fun start(callback: MMEWrapperCallback) {
        if (!loadProperties(callback = callback)) {
            return
        }
        // runBlocking holds the calling thread until the stats entry is stored, so start returns
        // only after that and after the coroutine is launched.
        runBlocking {
            ApiStats.store(
                "$TAG:start:",
                "$TAG:start:"
            )
        }
        initiateWithCallback(callback = callback)
    }

    // Runs initiate and, once it succeeded, the list update; both report to the given callback.
    private fun initiateWithCallback(callback: MMEWrapperCallback) {
        // On success the caller never sees initiate's result; its callback receives only the list
        // update outcome.
        launchInitiate(MMEWrapperCallback { _, _, exception ->
            if (exception != null) {
                callback.onComplete(false, null, exception)
            } else {
                launchListUpdate(callback)
            }
        })
    }

    private fun launchInitiate(callback: MMEWrapperCallback) {
        coroutineScope.launch {
            Bio.trace()
            // The non-null assertions depend on a successful loadProperties beforehand;
            // applicationId is passed through even when null.
            val result = MMECore.instance.mmeController.initiate(
                accountGuid!!,
                serverKeysMessage!!,
                applicationId,
                null,
                null,
                registerUrl!!,
                null
            )
            Bio.trace()
            try {
                // A result counts as success only with no error and a non-null result, so a null
                // result with no error yields success false and a null exception.
                val success = result.error == null && result.result != null
                result.error?.prependCode("9000")
                callback.onComplete(success, result.result, result.error)
            } catch (ignored: PackageManager.NameNotFoundException) {
            } catch (e: Exception) {
                // Exceptions thrown by the callback are logged and swallowed
                // (NameNotFoundException silently), so the job still ends normally and the
                // completion handler adds no report.
                e.bio()
            }
        }.invokeOnCompletion {
            Bio.trace()
            it.bio()
            if (it != null) {
                callback.onComplete(
                    false, null,
                    InMobileException(
                        "INMOBILE_EXCEPTION", "9000", it.message ?: it.toString()
                    )
                )
            }
        }
    }

    /**
     * Asks the controller for the MW_SIG, ROOT_SIG and LOG_CONFIG lists against logUrl, with the
     * same success rule and error handling as launchInitiate.
     */
    private fun launchListUpdate(callback: MMEWrapperCallback) {
        coroutineScope.launch {
            Bio.trace()
            val result =
                MMECore.instance.mmeController.requestListUpdate(
                    listOf("MW_SIG", "ROOT_SIG", "LOG_CONFIG"),
                    null,
                    logUrl!!
                )
            Bio.trace()
            try {
                val success = result.error == null && result.result != null
                result.error?.prependCode("9000")
                callback.onComplete(success, result.result, result.error)
            } catch (ignored: PackageManager.NameNotFoundException) {
            } catch (e: Exception) {
                e.bio()
            }
        }.invokeOnCompletion {
            Bio.trace()
            it.bio()
            if (it != null) {
                callback.onComplete(
                    false, null,
                    InMobileException(
                        "INMOBILE_EXCEPTION", "9000", it.message ?: it.toString()
                    )
                )
            }
        }
    }

    /**
     * Reloads the settings, repeats initiate and the list update, and only then uploads logs, so
     * the caller's callback gets either the earliest error or the sendLogs outcome.
     */
    internal fun sendDeviceData(
        accountID: String? = null,
        additionalData: Map<MMEConstants.DISCLOSURES, Boolean>? = null,
        callback: MMEWrapperCallback
    ) {
        if (!loadProperties(callback = callback)) {
            return
        }
        runBlocking {
            ApiStats.store(
                "$TAG:sendDeviceData:",
                "$TAG:sendDeviceData:"
            )
        }
        // Logs are only sent after initiate and the list update have succeeded.
        initiateWithCallback(MMEWrapperCallback { _, _, inMobileException ->
            if (inMobileException == null) {
                // For example, if initiate fails, the list update and the log upload never start
                // and this branch is not reached.
                launchSendLogs(accountID, additionalData, callback)
            } else {
                callback.onComplete(false, null, inMobileException)
            }
        })
    }

    /**
     * Runs the user-behaviour upload first when a UbaProvider exists, then sends logs with an
     * empty list, the account identifier and the disclosure map to logUrl.
     */
    private fun launchSendLogs(
        accountWeb: String?,
        permissionsEnabled: Map<MMEConstants.DISCLOSURES, Boolean>?,
        callback: MMEWrapperCallback
    ) {
        coroutineScope.launch {
            if (UbaProvider.instance != null) {
                // Upload failures are ignored so that sendLogs still runs.
                try {
                    UbaProvider.instance?.upload()
                } catch (ignored: Exception) {
                }
            }
            Bio.trace()
            val result = MMECore.instance.mmeController.sendLogs(
                listOf(),
                null,
                accountWeb,
                logUrl!!,
                permissionsEnabled
            )
            Bio.trace()
            try {
                val success = result.error == null && result.result != null
                result.error?.prependCode("9000")
                callback.onComplete(success, result.result, result.error)
            } catch (ignored: PackageManager.NameNotFoundException) {
            } catch (e: Exception) {
                e.bio()
            }
        }.invokeOnCompletion {
            Bio.trace()
            it.bio()
            if (it != null) {
                callback.onComplete(
                    false, null,
                    InMobileException(
                        "INMOBILE_EXCEPTION", "9000", it.message ?: it.toString()
                    )
                )
            }
        }
    }

    /**
     * Asset file read by loadProperties; the keys below are property names inside it.
     */
    private const val PROPERTIES_FILE_NAME = "inmobile.properties"
    private const val REGISTER_URL = "registerUrl"
    private const val LOG_URL = "logUrl"
    private const val ACCOUNT_GUID = "accountGuid"
    private const val APPLICATION_ID = "applicationId"
    private const val SERVER_KEYS_MESSAGE = "serverKeysMessage"
    private const val TAG = "MMEWrapper"
}
