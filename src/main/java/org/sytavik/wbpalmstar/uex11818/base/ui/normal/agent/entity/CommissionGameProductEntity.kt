package org.sytavik.wbpalmstar.uex11818.base.ui.normal.agent.entity

/** A game product counted for commission: a firm of a game category, or one lottery game (cateCode CP). */
data class CommissionGameProductEntity(
    val cateCode: String? = null,
    val firmType: String? = null,
    val lottoGameId: String? = null,
)
