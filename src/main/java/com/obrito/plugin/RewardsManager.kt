package com.obrito.plugin

import android.os.Handler
import android.os.Looper
import app.network.NetworkHelper
import com.obrito.plugin.CashBackRewardsView.RewardsSummary
import com.obrito.plugin.Logger.logDebug
import com.obrito.plugin.Logger.logError
import com.obrito.plugin.Logger.logException
import com.obrito.plugin.PluginEventListener.PluginEvent
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.obrito.plugin.RewardsType.CASH_BACK
import com.obrito.plugin.RewardsType.REWARDS_WITH_CERTIFICATES
import com.obrito.plugin.SynchronyPlugIn.RewardsCallback
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Manager class for rewards domain logic
 * Handles:
 * - Fetching rewards data (API calls)
 * - Parsing JSON responses
 * - Computed properties for UI
 * - Rewards type detection (Cash Back vs Certificates)
 * - Settings checks
 */
class RewardsManager(val plugin: SypiSdk) {

    /**
     * The getter is synchronized but the setter is not, so a read on one thread is not ordered
     * with a write from the background fetch.
     */
    var rewards: Rewards? = null
        @Synchronized get

    /**
     * Only reads are synchronized; the LOADING check in fetchRewards and the assignment after it
     * are separate steps, so two threads can both pass the check.
     */
    var loadState: LoadState = LoadState.NOT_STARTED
        @Synchronized get

    // ═══════════════════════════════════════════════════════════════════
    // COMPUTED PROPERTIES
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Summary built from the loaded rewards
     */
    fun getSummary(): RewardsSummary? {
        return rewards?.let { RewardsSummary(it) }
    }

    /**
     * Categories with non-zero values
     */
    fun getNonZeroCategories(): List<Category> {
        return rewards?.categories?.filter { it.value != 0 } ?: emptyList()
    }

    /**
     * Corrected balance
     */
    fun getCorrectedBalance(): Int? {
        return rewards?.correctedBalance
    }

    /**
     * Expired and redeemed certificates combined and sorted by date
     */
    fun getExpiredAndRedeemedCertificates(): List<Certificate> {
        val rewardsData = rewards ?: return emptyList()
        val expired = rewardsData.expiredCertificates
        val redeemed = rewardsData.redeemedCertificates
        // Newest first: the comparator compares cert2 against cert1, so later issue dates sort
        // ahead.
        return (expired + redeemed).sortedWith(IssuedDateComparator())
    }

    /**
     * Redeemable certificates
     */
    fun getRedeemableCertificates(): List<Certificate> {
        return rewards?.redeemableCertificates.orEmpty()
    }

    /**
     * Create progress model for RewardsProgressView
     */
    fun createProgressModel(): RewardsProgressView.RewardsDisplay? {
        return rewards?.let { RewardsProgressView.RewardsDisplay(it) }
    }

    /**
     * Determine rewards type based on settings
     */
    fun getRewardsType(): RewardsType {
        return if (isCashBackEnabled()) CASH_BACK else REWARDS_WITH_CERTIFICATES
    }


    /**
     * Build API requests for rewards data
     */
    fun buildBalanceRequests(): Array<ServiceRequest> {
        val rewardsBalanceRequest = RewardsRequests.rewardsBalanceRequest()
        val rewardsCertificatesRequest = RewardsRequests.rewardsCertificatesRequest()
        return arrayOf(rewardsBalanceRequest, rewardsCertificatesRequest)
    }

    /**
     * Check if rewards are loaded
     */
    fun hasRewards(): Boolean {
        return rewards != null
    }

    /**
     * Check if cash back rewards are enabled
     */
    fun isCashBackEnabled(): Boolean {
        return NetworkHelper.readBooleanSetting(plugin, "cashBackRewards", false)
    }

    /**
     * Check if rewards are enabled
     */
    fun isRewardsEnabled(): Boolean {
        return NetworkHelper.readBooleanSetting(plugin, "rewards", false)
    }

    /**
     * Check if any rewards are enabled
     */
    fun isAnyRewardsEnabled(): Boolean {
        return isRewardsEnabled() || isCashBackEnabled()
    }

    /**
     * Reset rewards state
     */
    fun reset() {
        rewards = null
        loadState = LoadState.NOT_STARTED
    }


    /**
     * Fetch rewards data from API
     */
    fun fetchRewards(): List<ApiResponse>? {
        // A fetch already in progress returns null instead of sending duplicate requests; callers
        // must treat null as "skipped", not as failure.
        if (loadState == LoadState.LOADING) return null

        loadState = LoadState.LOADING

        // The type is read from settings here and again below and in parseResponses; if the
        // setting changes mid-fetch, responses[1] may be read from a one-element list.
        val responses = if (getRewardsType() == REWARDS_WITH_CERTIFICATES) {
            val requests = buildBalanceRequests()

            // Response order follows request order: index 0 is balance, index 1 is certificates.
            ApiResponse.parseAll(*requests)
        } else {
            val balanceRequest = RewardsRequests.rewardsBalanceRequest()
            ApiResponse.parseAll(balanceRequest)
        }

        // Check balance response
        if (responses[0].statusCode != HttpURLConnection.HTTP_OK) {
            // The displayed message is read but not used
            val message = responses[0].message
            loadState = LoadState.LOAD_FAILED
            return responses
        }

        // Check certificates response (if needed)
        if (getRewardsType() == REWARDS_WITH_CERTIFICATES &&
            responses[1].statusCode != HttpURLConnection.HTTP_OK
        ) {
            // The displayed message is read but not used
            val message = responses[0].message
            loadState = LoadState.LOAD_FAILED
            return responses
        }

        // Parse responses
        parseResponses(responses)
        // Both HTTP checks can pass and still fail here when parseResponses leaves rewards null,
        // for example when current_balance is missing.
        loadState = if (hasRewards()) LoadState.LOAD_SUCCEED else LoadState.LOAD_FAILED

        return responses
    }

    // ═══════════════════════════════════════════════════════════════════
    // JSON PARSING
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Parse API responses into Rewards object
     * Handles both cash back and certificates API structures
     */
    fun parseResponses(responses: List<ApiResponse>) {
        try {
            val balanceJson = responses[0].json
            // A missing current_balance or a JSON null here means no rewards at all, even if
            // certificate data arrived.
            val balance = balanceJson?.get("current_balance")?.asInt

            if (balance == null) {
                rewards = null
                return
            }

            var json = balanceJson

            // If using certificates endpoint, merge data
            if (getRewardsType() == REWARDS_WITH_CERTIFICATES) {
                val certificatesJson = responses[1].json

                // Add certificate-specific fields
                json = balanceJson!!.deepCopy()?.apply {
                    add("redeemableCertificates", certificatesJson?.get("redeemable_certificates") ?: JsonArray())
                    add("redeemedCertificates", certificatesJson?.get("redeemed_certificates") ?: JsonArray())
                    add("expiredCertificates", certificatesJson?.get("expired_certificates") ?: JsonArray())
                    add("totalAvailableCertificateDollars", certificatesJson?.get("total_available_certificate_dollars"))
                }
            }

            // Gson maps the camelCase keys added above onto Rewards; the snake_case balance keys
            // depend on how Rewards declares its names.
            rewards = Gson().fromJson(json, Rewards::class.java)

            // Fill custom fields status of certificates
            rewards?.redeemedCertificates?.forEach { it.status = "Redeemed" }
            rewards?.expiredCertificates?.forEach { it.status = "Expired" }
        } catch (ex: Exception) {
            rewards = null
            logError("xa", "Failed to parse rewards")
            logException(ex)
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // PUBLIC API
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Load rewards with callback
     * 
     * @param callback Callback to notify of success or failure
     * @param cache If true, uses cached rewards if available instead of fetching new data
     */
    fun loadRewards(callback: RewardsCallback, cache: Boolean) {
        if (!plugin.configManager.isReady) {
            notifyFailure(
                callback,
                IOException("You must initialize the Synchrony Plugin first")
            )
            return
        }

        if (!ExternalLinks.isNetworkConnected(plugin.appContext)) {
            notifyFailure(callback, IOException("No internet connection"))
            return
        }

        if (!isAnyRewardsEnabled()) {
            logDebug("Sypi", "Rewards API disabled")
            notifyFailure(callback, IOException("Rewards API disabled"))
            return
        }

        val userId = plugin.sessionManager.storedUserId
        if (userId.isNullOrBlank()) {
            logDebug("Sypi", "User Has never logged in")
            notifyFailure(callback, IOException("User Has never logged in"))
            return
        }


        // With cache set and rewards already loaded, the callback runs synchronously on the
        // caller's thread, not posted to the main looper.
        if (cache) {
            rewards?.let {
                notifySuccess(callback, it)
                return
            }
        }

        // The network call runs off the caller's thread; the result is delivered on the main
        // thread. If a fetch was already running, this reports whatever rewards exist now,
        // possibly null.
        plugin.execute {
            fetchRewards()

            Handler(Looper.getMainLooper()).post {
                rewards?.let { notifySuccess(callback, it) }
                    ?: notifyFailure(callback, IOException("Rewards fetch failed"))
            }
        }
    }

    /**
     * Fetch rewards in the background and send the rewards event, if rewards are enabled
     */
    fun refreshIfEnabled() {
        if (!isAnyRewardsEnabled()) return
        plugin.execute {
            // The event is sent whether the fetch succeeded, failed or was skipped because one was
            // already loading.
            fetchRewards()
            plugin.dispatchEvent(PluginEvent.REWARDS)
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // CALLBACKS
    // ═══════════════════════════════════════════════════════════════════

    fun notifySuccess(callback: RewardsCallback?, rewards: Rewards) {
        if (callback != null) {
            callback.onSuccess(rewards)
        }
    }

    fun notifyFailure(callback: RewardsCallback?, ex: Exception) {
        if (callback != null) {
            callback.onFailure(ex)
        }
    }

    // COMPARATORS

    class IssuedDateComparator : Comparator<Certificate> {
        override fun compare(cert1: Certificate, cert2: Certificate): Int {
            // compareValues orders nulls first, so after the reversal certificates without an
            // issue date sort last.
            return compareValues(cert2.issuedDate, cert1.issuedDate)
        }
    }
}
