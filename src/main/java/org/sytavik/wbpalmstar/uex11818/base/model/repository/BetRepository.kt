package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.BetApi
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet_record.TaldaTorRequest

/** The user's bet records. */
class BetRepository(private val betApi: BetApi) {

    suspend fun getTaldaTorList(request: TaldaTorRequest) = betApi.getOfficialBetList(request)

    suspend fun getUnsettleSummary() = betApi.getUnsettleSummary()
}
