package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.OddsApi

/** The odds and quota tables and the third-party game dictionary, by their published version. */
class OddsRepository(private val oddsApi: OddsApi) {

    suspend fun oddsQuota(version: String) = oddsApi.getOddsQuota(version)

    suspend fun thirdDictData(version: String) = oddsApi.getThirdDictData(version)
}
