/*
 * Wraps the first section's suspend refresh in an invokable object, so it must run from a
 * coroutine.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.casino_lobby

/**
 * 调用 [CasinoLobby.CasinoLobbyFirstSection.refresh]。
 */
internal class LobbySectionRefresher(private val firstSection: CasinoLobby.CasinoLobbyFirstSection) {

    suspend operator fun invoke() {
        firstSection.refresh()
    }
}
