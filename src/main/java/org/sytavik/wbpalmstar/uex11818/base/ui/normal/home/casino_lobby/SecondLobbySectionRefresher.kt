/*
 * Forwards each invocation to the second section's suspend refresh, so it can only be called from
 * a coroutine.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

/**
 * 调用 [CasinoLobby.CasinoLobbySecondSection.refresh]。
 */
internal class SecondLobbySectionRefresher(private val secondSection: CasinoLobby.CasinoLobbySecondSection) {

    suspend operator fun invoke() {
        secondSection.refresh()
    }
}
