package org.sytavik.wbpalmstar.uex11818.base.network.request.favorite

/**
 * Adds a game to, or takes it off, the user's favourites: a lottery by gameId, a lobby by
 * firmType and firmCode, a lobby game by those and its gameCode. type tells which of the three.
 */
data class FavoriteBehaviorRequest(
    val type: Int? = null,
    val gameId: Long? = null,
    val firmType: String? = null,
    val firmCode: String? = null,
    val gameCode: String? = null
)
