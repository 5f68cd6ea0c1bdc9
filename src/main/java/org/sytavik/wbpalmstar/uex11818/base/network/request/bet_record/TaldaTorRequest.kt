package org.sytavik.wbpalmstar.uex11818.base.network.request.bet_record

/** A page (number, from 1) of size of the user's lottery bet records, newest first. */
class TaldaTorRequest(
    val number: Int = 1,
    val size: Int = 30,
    val gameId: Long? = null,
)
