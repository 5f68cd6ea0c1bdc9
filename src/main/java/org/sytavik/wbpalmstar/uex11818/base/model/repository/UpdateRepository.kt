/*
 * Asks a given host for its newest Android app and game-bundle versions; each call builds the full
 * URL from the host, so any host can be queried.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.AppConfigService
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckAppUpdateForAndroidOnlyOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.CheckCocosUpdateForAndroidOnlyOutput

/** The newest app and game-bundle versions a host offers. */
class UpdateRepository(private val appConfigService: AppConfigService) {

    suspend fun checkAppUpdate(host: String): CheckAppUpdateForAndroidOnlyOutput =
        appConfigService.checkAppUpdate(host.trimEnd('/') + "/api/front/app/update/android")

    suspend fun checkCocosUpdate(host: String): CheckCocosUpdateForAndroidOnlyOutput =
        appConfigService.checkCocosUpdate(host.trimEnd('/') + "/api/front/app/update/cocos")
}
