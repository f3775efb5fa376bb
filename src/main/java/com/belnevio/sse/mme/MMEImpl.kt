/*
 * Implements IMME as a thin facade. Each suspend method fetches the api object from
 * MMECore.instance, hands its arguments to the matching api call and returns that InMobileResult
 * unchanged. Only generateLogPayload does work of its own: it turns client log names into
 * Snapshots before it delegates. Around most calls sit guard steps that read and rewrite the
 * companion's guardValue, guardResult and guardStep fields, which every MMEImpl instance and
 * caller shares. None of these steps changes the arguments passed to the api or the result
 * returned, and the class checks no initialization or registration state before it forwards a
 * call.
 */
package com.belnevio.sse.mme

import android.app.Application
import androidx.appcompat.widget.GuardCheck
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.DeviceAccessBiometricsCallback
import com.belnevio.InAuthenticateMessage
import com.belnevio.MMEConstants
import com.belnevio.MalwareLog
import com.belnevio.RootLog
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.snapshots.Snapshots

class MMEImpl: IMME {

    override suspend fun init(
        application: Application,
        accountGuid: String,
        serverKeysMessage: ByteArray,
        applicationId: String?,
        advertisingId: String?
    ): InMobileResult<String> {
        // Trace with the companion's starting state (guardValue 18, guardStep 1, guardDivisor 2,
        // guardResult 0): (1 + 18) * 18 = 342 and 342 % 2 = 0, so a first call skips this branch.
        // When the branch is taken it sets guardStep to 19, and every later guard expression in
        // the class then uses that value.
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != 0) {
            guardValue = fortySix
            guardStep = 19
        }
        // MMECore.instance is read on each call rather than cached in a field, so every method
        // uses whatever instance MMECore exposes at the time of the call.
        val core = MMECore.instance
        val api = core.api
        val current = guardValue
        val check = (guardStep + current) * current % guardDivisor
        if (check != 0) {
            guardValue = fortySix
            guardStep = 29
        }
        return api.initialize(accountGuid, serverKeysMessage, applicationId, advertisingId)
    }

    override suspend fun upgrade(
        application: Application,
        accountGUID: String,
        serverKeysMessage: ByteArray,
        applicationID: String?,
        advertisingID: String?,
        deviceToken: String?
    ): InMobileResult<ByteArray> {
        val api = MMECore.instance.api
        val value = guardValue
        // This compares against guardResult rather than zero, so the outcome depends on what
        // earlier calls left there. With guardResult still 0 and the starting values, 342 % 2 = 0
        // matches and the branch is skipped. A nonzero guardResult left by an earlier call would
        // take it.
        if ((guardStep + value) * value % two != guardResult) {
            guardValue = 69
            guardResult = 51
        }
        return api.upgrade(
            accountGUID,
            serverKeysMessage,
            applicationID,
            advertisingID,
            deviceToken
        )
    }

    override suspend fun isRegistered(): InMobileResult<Boolean> {
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != 0) {
            guardValue = 86
            guardResult = fortySix
        }
        val api = MMECore.instance.api
        val current = guardValue
        if ((guardStep + current) * current % guardDivisor != 0) {
            guardValue = fortySix
            guardResult = fortySix
        }
        return api.isRegistered()
    }

    override suspend fun whiteBoxCreateItem(name: String,
                                    data: ByteArray,
                                    policies: Array<out WhiteboxPolicy>): InMobileResult<String> {
        // The api call runs before the guard steps here, so nothing in the guard can affect what
        // is stored. The result is held and returned afterwards.
        val result = MMECore.instance.api.whiteBoxCreateItem(name, data, policies)
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != guardResult) {
            val next = fortySix
            guardValue = next
            guardResult = 52
            // The nested check recomputes with the freshly written value 46. With guardStep 1 and
            // divisor 2, (1 + 46) * 46 = 2162 and 2162 % 2 = 0, not 52, so both fields are
            // rewritten to 46.
            if ((guardStep + next) * next % guardDivisor != 52) {
                guardValue = fortySix
                guardResult = fortySix
            }
        }
        return result
    }

    override suspend fun whiteBoxDestroyItem(name: String,
                                     policies: Array<out WhiteboxPolicy>): InMobileResult<String> {
        val core = MMECore.instance
        val value = guardValue
        if ((guardStep + value) * value % two != 0) {
            guardValue = 36
            guardResult = fortySix
        }
        val api = core.api
        val current = guardValue
        if ((guardStep + current) * current % guardDivisor != 0) {
            guardValue = 69
            guardResult = 63
        }
        return api.whiteBoxDestroyItem(name, policies)
    }

    override suspend fun whiteBoxReadItem(name: String,
                                  policies: Array<out WhiteboxPolicy>): InMobileResult<ByteArray> {
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != guardResult) {
            guardValue = 18
            guardResult = 67
        }
        // This check uses the constant 46 rather than guardValue, so its outcome depends only on
        // guardStep. With guardStep 1, 46 * 47 = 2162 and 2162 % 2 = 0, so the branch is skipped.
        val next = fortySix
        val step = guardStep
        if (next * (step + next) % two != 0) {
            guardValue = 63
            guardResult = fortySix
        }
        val api = MMECore.instance.api
        return api.whiteBoxReadItem(name, policies)
    }

    override suspend fun whiteBoxUpdateItem(name: String,
                                    data: ByteArray,
                                    policies: Array<out WhiteboxPolicy>): InMobileResult<String> {
        val api = MMECore.instance.api
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != guardResult) {
            guardValue = fortySix
            guardResult = fortySix
        }
        val current = guardValue
        if ((guardStep + current) * current % guardDivisor != 0) {
            guardValue = fortySix
            guardResult = 5
        }
        return api.whiteBoxUpdateItem(name, data, policies)
    }

    override suspend fun generatePendingMessagesRequest(
    ) : InMobileResult<ByteArray> {
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != 0) {
            guardValue = fortySix
            guardResult = 41
        }
        return MMECore.instance.api.generatePendingMessagesRequest()
    }

    override suspend fun handlePayload(opaqueObject: ByteArray): InMobileResult<Map<String, Any>> {
        val api = MMECore.instance.api
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != 0) {
            guardValue = 88
            guardResult = fortySix
        }
        val current = guardValue
        if ((guardStep + current) * current % guardDivisor != guardResult) {
            guardValue = fortySix
            guardResult = 46
        }
        return api.handlePayload(opaqueObject)
    }

    override suspend fun generateCustomerResponsePayload(
        inAuthenticateMessage: InAuthenticateMessage,
        response: String,
        eventId: String?,
        priority: String?
    ): InMobileResult<ByteArray> {
        val api = MMECore.instance.api
        val value = guardValue
        val step = guardStep
        val divisor = guardDivisor
        if ((value + step) * value % divisor != guardResult) {
            // GuardCheck.compute is consulted only when the outer comparison fails. Whatever it
            // returns, the outer branch ends with guardValue 46 and guardResult 46, because the
            // two assignments after it are unconditional.
            if (GuardCheck.compute(step, value, value, divisor) != 0) {
                guardValue = fortySix
                guardResult = 50
            }
            guardValue = fortySix
            guardResult = fortySix
        }
        return api.generateCustomerResponsePayload(
            inAuthenticateMessage,
            response,
            eventId,
            priority
        )
    }

    override suspend fun generateLogPayload(
        logSelectionList: List<String>,
        customLog: Map<String, String>?, transactionId: String?,
        disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>?
    ): InMobileResult<ByteArray> {
        // Each requested client name is looked up through MMECore.instance.snapshots, and names
        // with no matching Snapshots are dropped without error. A name listed twice is looked up
        // twice and added each time it matches, so duplicates reach the api as repeated entries.
        var snapshotList: MutableList<Snapshots> = ArrayList()
        for(logItem in logSelectionList) {
            val snapshotItem = MMECore.instance.snapshots.snapshotFromClientName(logItem)
            if(snapshotItem!=null) snapshotList.add(snapshotItem)
        }
        // The checksum flag comes from the raw name list, not from the snapshot lookup. So
        // android_message_digest turns it on whether or not snapshotFromClientName returns a
        // snapshot for it.
        var calculateChecksum = logSelectionList.contains("android_message_digest")
        val value = guardValue
        // This uses one in place of guardStep for the sum. With the starting guardValue 18 that
        // gives 19 * 18 = 342, and 342 % 2 = 0.
        val sum = one + value
        val divisor = guardDivisor
        if (sum * value % divisor != guardResult) {
            if (GuardCheck.compute(guardStep, value, value, divisor) != zero) {
                guardValue = fortySix
                guardResult = fortySix
            }
            guardValue = fortySix
            guardResult = 48
        }
        // The call is rejected with code 1166 only when names were given, none matched a snapshot
        // and no checksum was asked for. For example, ["android_message_digest", "x"] with x
        // unmatched gives an empty snapshot list but calculateChecksum true, so it still goes to
        // the api. An empty logSelectionList also passes through, with an empty list and false.
        if(!calculateChecksum && snapshotList.isEmpty() && logSelectionList.isNotEmpty()) {
            return InMobileResult.errorResult(
                "THE SELECTED LOGS ARE NOT IN THE SERVER LOG CONFIGURATION",
                "1166",
                "Selected logs are not in the server log config: $logSelectionList")
        }

        return MMECore.instance.api.generateLogPayload(
            snapshotList, calculateChecksum, customLog, transactionId, disclosureMap
        )
    }

    override suspend fun generateUpdateDeviceTokenPayload(
        deviceToken: String?
    ): InMobileResult<ByteArray> {
        val api = MMECore.instance.api
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != guardResult) {
            guardValue = 9
            guardResult = 30
        }
        // The payload is built between the two guard steps, so the second step runs after the api
        // call and cannot change its result.
        val result = api.generateUpdateDeviceTokenPayload(deviceToken)
        val current = guardValue
        if ((one + current) * current % guardDivisor != 0) {
            guardValue = 68
            guardResult = fortySix
        }
        return result
    }

    override suspend fun isDeviceTokenUpdated(deviceToken: String?): InMobileResult<Boolean> {
        // Both writes are unconditional and no comparison is made here. They leave guardValue at
        // 80 for whatever guard check runs next in any method.
        guardValue = fortySix
        guardValue = 80
        return MMECore.instance.api.isDeviceTokenUpdated(deviceToken)
    }

    /**
     * Checks to see if the device has biometrics enrolled
     * @return Boolean indicating enrollment status
     */
    override suspend fun isBiometricsEnrolled(): InMobileResult<Boolean> {
        val value = guardValue
        val step = guardStep
        val product = (value + step) * value
        val divisor = guardDivisor
        // Here GuardCheck.compute runs on every call, not only after a failed comparison. The
        // product computed beforehand is compared only after this branch, using the divisor read
        // before it.
        if (GuardCheck.compute(step, value, value, divisor) != 0) {
            guardValue = fortySix
            guardResult = 75
        }
        if (product % divisor != guardResult) {
            guardValue = fortySix
            guardResult = 68
        }
        return MMECore.instance.api.isBiometricsEnrolled()
    }

    /**
     * Authenticates a device biometrically
     * @param activity Used for initializing biometric dialogs
     * @param promptInfo Used for configuring biometric dialogs
     * @param callback Receives biometric events for the consumer
     * @return Boolean indicating authentication status
     */
    override suspend fun authenticate(
        activity: FragmentActivity,
        promptInfo: BiometricPrompt.PromptInfo,
        callback: DeviceAccessBiometricsCallback
    ): InMobileResult<Boolean> {
        val api = MMECore.instance.api
        val value = guardValue
        val check = (guardStep + value) * value % guardDivisor
        if (check != zero) {
            val current = guardValue
            // The inner check divides by two rather than guardDivisor and compares with
            // guardResult. Either way, the outer branch ends with both fields at 46.
            if ((guardStep + current) * current % two != guardResult) {
                guardValue = 4
                guardResult = fortySix
            }
            guardValue = fortySix
            guardResult = fortySix
        }
        return api.authenticate(activity, promptInfo, callback)
    }

    /**
     * detectHiddenBinaries is passed through unchanged, and the guard step does not read it.
     */
    override suspend fun getRootDetectionState(detectHiddenBinaries: Boolean): InMobileResult<RootLog> {
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != 0) {
            guardValue = 10
            guardResult = fortySix
        }
        return MMECore.instance.api.getRootDetectionState(detectHiddenBinaries)
    }

    override suspend fun getMalwareDetectionState(): InMobileResult<MalwareLog> {
        val core = MMECore.instance
        val next = fortySix
        // product is taken from the constant 46 and the guardStep read here, before the guardValue
        // branch, so it ignores guardValue. With guardStep 1 it is 47 * 46 = 2162, and 2162 % 2 =
        // 0.
        val product = (guardStep + next) * next
        val divisor = two
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != 0) {
            guardValue = 15
            guardResult = 80
        }
        if (product % divisor != 0) {
            guardValue = fortySix
            guardResult = fortySix
        }
        return core.api.getMalwareDetectionState()
    }

    /**
     * Builds the list request payload for the requested lists.
     *
     * @param requestList : List of strings representing the requested lists
     * @param version : String representing the version code of previous response
     * @return InMobileResult<ByteArray>, which wraps the list request payload or an error
     */
    override suspend fun generateListRequestPayload(
        requestList: List<String>,
        version: String?
    ): InMobileResult<ByteArray> {
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != zero) {
            guardValue = fortySix
            guardResult = 26
        }
        val api = MMECore.instance.api
        val current = guardValue
        if ((guardStep + current) * current % guardDivisor != guardResult) {
            guardValue = 68
            guardResult = fortySix
        }
        return api.generateListRequestPayload(requestList, version)
    }

    /**
     * Unlike the other api methods, this one forwards without any guard step and leaves the
     * companion fields untouched.
     */
    override suspend fun getListVersion(listType: String): InMobileResult<String> {
        return MMECore.instance.api.getListVersion(listType)
    }

    override suspend fun generateDeltaRequestPayload(
        requestList: List<String>,
        version: String?
    ): InMobileResult<ByteArray> {
        val api = MMECore.instance.api
        // check is computed before guardValue is read and always uses 46, so the second branch
        // depends only on guardStep and guardDivisor.
        val check = (fortySix + guardStep) * fortySix % guardDivisor
        val expected = zero
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != zero) {
            guardValue = 36
            guardResult = fortySix
        }
        if (check != expected) {
            guardValue = 27
            guardResult = fortySix
        }
        return api.generateDeltaRequestPayload(requestList, version)
    }

    override suspend fun generateRegistrationPayload(
        customLog: Map<String, String>?,
        deviceToken: String?
    ): InMobileResult<ByteArray> {
        val api = MMECore.instance.api
        // This reads guardValue directly, twice in one expression, instead of through a local, and
        // uses one rather than guardStep.
        if ((one + guardValue) * guardValue % guardDivisor != guardResult) {
            guardValue = fortySix
            guardResult = 23
        }
        val current = guardValue
        if ((guardStep + current) * current % guardDivisor != 0) {
            guardValue = 41
            guardResult = fortySix
        }
        // This forwards to generateRegistration, whose name differs from this method's, and passes
        // customLog and deviceToken through unchanged.
        return api.generateRegistration(customLog, deviceToken)
    }

    override suspend fun unRegister(): InMobileResult<ByteArray> {
        val api = MMECore.instance.api
        val value = guardValue
        if ((guardStep + value) * value % guardDivisor != 0) {
            guardValue = fortySix
            guardResult = 30
        }
        // The unregistration payload is built between the two guard steps and returned unchanged.
        val result = api.generateUnRegistration()
        val current = guardValue
        if ((guardStep + current) * current % guardDivisor != 0) {
            guardValue = fortySix
            guardResult = 98
        }
        return result
    }

    companion object {
        /**
         * zero, one, two and fortySix are getters that return fixed values, and the guard
         * expressions read them instead of literals.
         */
        @JvmStatic
        val zero: Int
            get() = 0

        @JvmStatic
        val one: Int
            get() = 1

        @JvmStatic
        val two: Int
            get() = 2

        // Shared state read and rewritten by the guard checks in each call
        @JvmField
        var guardValue: Int = 18
        /**
         * This is initialized from two, so it starts at 2. No method in this class reassigns it,
         * so every guard modulus here divides by 2 unless code elsewhere writes this public field.
         */
        @JvmField
        var guardDivisor: Int = two
        /**
         * This starts at 0, and many methods rewrite it to 46 or other values. Checks that compare
         * against it therefore depend on the order in which earlier calls ran.
         */
        @JvmField
        var guardResult: Int = zero
        /**
         * This starts at 1, and only init rewrites it, to 19 or 29.
         */
        @JvmField
        var guardStep: Int = one

        @JvmStatic
        val fortySix: Int
            get() = 46

    }

}
