/*
 * Forwards each bet call unchanged to BetApi as one suspend request; it keeps no state, so errors
 * and threading are left to the caller.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.BetApi
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet_record.TaldaTorRequest
import org.sytavik.wbpalmstar.uex11818.base.network.request.bet.BetAddRequest

/** The user's bet records. */
class BetRepository(private val betApi: BetApi) {

    suspend fun getTaldaTorList(request: TaldaTorRequest) = betApi.getOfficialBetList(request)

    suspend fun getUnsettleSummary() = betApi.getUnsettleSummary()

    suspend fun addBet(request: BetAddRequest) = betApi.addBet(request)
}
