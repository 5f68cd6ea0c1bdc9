package org.sytavik.wbpalmstar.uex11818.base.network.request.bet_record

/** A request body of the API; the screen that sends it fills the fields it needs. */
class TaldaTorRequest
