/*
 * Loads odds and quota data for the stored version string from the odds repository that the shared
 * AppViewModelFactory provides.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.service

import app.account.AppViewModelFactory
import org.sytavik.wbpalmstar.uex11818.base.network.result.odd_and_quota.OddsAndQuotaData

internal class UserMessageServiceOddsQuota2(
    private val version: String,
) {

    suspend operator fun invoke(): OddsAndQuotaData =
        AppViewModelFactory.getInstance().provideOddsRepository().oddsQuota(version)
}
