package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.AppConfigService
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.MaintainOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ServerTimeOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.GetHostOutput

/**
 * What the start asks each candidate host before it picks one: its clock, the hosts it knows,
 * its config and whether it is under maintenance. host is a base address such as
 * "http://127.0.0.1:8080".
 */
class ConfigRepository(private val appConfigService: AppConfigService) {

    private fun url(host: String, path: String) = host.trimEnd('/') + path

    suspend fun time(host: String): ServerTimeOutput = appConfigService.queryServerTime(url(host, "/api/front/time"))

    /** The host list; null when the host did not answer it. */
    suspend fun getAvailableHostList(host: String): GetHostOutput? =
        runCatching { appConfigService.getHost(url(host, "/api/front/host/list")) }.getOrNull()

    /** The host's config, or null when it has none to give. */
    suspend fun getHostConfig(host: String): ConfigOutput? =
        appConfigService.getConfig(url(host, "/api/front/config")).takeIf { it.success == true && it.t != null }

    suspend fun getMaintain(host: String): MaintainOutput = appConfigService.getMaintain(url(host, "/api/front/maintain"))
}
