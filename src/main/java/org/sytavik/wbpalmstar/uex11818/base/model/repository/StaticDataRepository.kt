package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.OddsApi

/** Published data files: the third-party game dictionary of a version. */
class StaticDataRepository(private val oddsApi: OddsApi) {

    suspend fun thirdDictData(version: String) = oddsApi.getThirdDictData(version)
}
