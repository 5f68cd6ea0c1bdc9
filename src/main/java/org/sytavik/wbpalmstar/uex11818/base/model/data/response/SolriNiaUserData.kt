package org.sytavik.wbpalmstar.uex11818.base.model.data.response

/** A player's bet on the game's current turn, as the bet page lists them (name masked). */
data class SolriNiaUserData(
    val userName: String? = null,
    val totalMoney: Double? = null,
    val play: String? = null,
    /** When it was placed (ms, as text). */
    val addTime: String? = null,
)
