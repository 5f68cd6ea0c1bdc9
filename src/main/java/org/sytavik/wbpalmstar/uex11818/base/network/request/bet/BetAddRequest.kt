package org.sytavik.wbpalmstar.uex11818.base.network.request.bet

/** A request body of the API; the screen that sends it fills the fields it needs. */
class BetAddRequest
