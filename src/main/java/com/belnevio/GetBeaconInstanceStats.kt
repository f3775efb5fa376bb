/*
 * Invoking it only records one API statistics entry under a fixed key and label.
 */
package com.belnevio

import com.belnevio.sse.utilities.ApiStats

internal class GetBeaconInstanceStats {

    suspend operator fun invoke() {
        ApiStats.store("a_apiStatsMMEControllerGetUbaInstance", "MMEController:getBeaconInstance:")
    }

}
