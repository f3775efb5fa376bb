/*
 * Tracks the account's frozen state in a flag with synchronized accessors. Parsing a fetched
 * account response updates the flag and sends a metrics event, while unfreeze clears the flag
 * without reporting.
 */
package com.obrito.plugin

import app.network.NetworkHelper

class FreezeController(private val sypi: SypiSdk) {

  var frozen = false
    @Synchronized set
    @Synchronized get

  fun fetchFrozenStatus(): Boolean {
    val request = FetchRequests.accountFetchRequest()
    val response = ApiResponse.parse(request)
    return parseFrozenResponse(response)
  }

  fun parseFrozenResponse(response: ApiResponse): Boolean {
    var isFrozen = false

    // A non-200 or bodyless response returns false and leaves the stored flag untouched.
    if ("200" != response.code || response.json == null) {
      return isFrozen
    }

    isFrozen = JsonUtils.getBoolean(response.json, "frozen", false)

    updateFrozenStatus(isFrozen)

    return isFrozen
  }

  fun updateFrozenStatus(isFrozen: Boolean) {
    frozen = isFrozen

    sypi.getMetricsTracker().event("account", "freeze status", isFrozen.toString()).send()
  }

  fun unfreeze() {
    frozen = false
  }

  val isFreezeCardEnabled: Boolean
    get() = NetworkHelper.readBooleanSetting(sypi, "freezeCard", false)
}
