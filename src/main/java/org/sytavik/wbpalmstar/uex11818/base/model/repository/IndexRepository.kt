/*
 * Forwards each home-page request to IndexService without change or state; the caller chooses
 * between the guest and signed-in bundles, since nothing here checks the login.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.IndexService
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.GetThirdLoginChannelConfigInput

/** The home page's data: everything at once (for guests or the signed-in user) and its parts. */
class IndexRepository(private val indexService: IndexService) {

    suspend fun getIndexAll() = indexService.getIndexAll()

    suspend fun getIndexAllUser() = indexService.getUserIndexAll()

    suspend fun getRealCateInfo() = indexService.getRealCateInfo()

    suspend fun getRewardRecord() = indexService.getRewardRecord()

    suspend fun getCountryIpAvailability() = indexService.getCountryIpAvailability()

    suspend fun getGamingRecord() = indexService.getGamingRecord()

    /**
     * With no argument a default-built input is sent, so callers that need no filters can call it
     * bare.
     */
    suspend fun getThirdLoginChannelConfig(input: GetThirdLoginChannelConfigInput = GetThirdLoginChannelConfigInput()) =
        indexService.getThirdLoginChannelConfig(input)
}
