package org.sytavik.wbpalmstar.uex11818.base.data.remote.base

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.HostManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager

/**
 * The addresses the app talks to. The API host is the one the start's host check picked
 * (GameConfigManager.host), else the configured one (HostManager); static files come from the
 * config's resource server, else from the API host.
 */
object ApiUrl {

    val baseUrl: String
        get() = GameConfigManager.host?.takeIf { it.isNotBlank() }?.trimEnd('/') ?: HostManager.loadHostUrl()

    fun staticResDomain(): String =
        AppConfigManager.appConfig.resServerHost?.takeIf { it.isNotBlank() }?.trimEnd('/') ?: baseUrl

    private fun brandImage(name: String): String =
        "${staticResDomain()}/static/${OnlineResourceManager.CHANNEL_NAME}/$name.png"

    val logoUrl: String get() = brandImage("logo")

    val customLogoUrl: String get() = brandImage("logo_custom")

    val loginLogoUrl: String get() = brandImage("logo_login")

    val platformAvatar: String get() = brandImage("avatar_default")

    fun getAgentQRCodeIcon(): String = brandImage("agent_qrcode_icon")
}
