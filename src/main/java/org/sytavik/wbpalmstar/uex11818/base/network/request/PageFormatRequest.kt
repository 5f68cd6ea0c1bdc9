package org.sytavik.wbpalmstar.uex11818.base.network.request

/** A page of a game's recent draws. */
class PageFormatRequest(
    val gameId: String?,
    val page: Int = 1,
    val rows: Int = 10,
)
