package org.sytavik.wbpalmstar.uex11818.base.network.request.pointmall

/** A request body of the API; the screen that sends it fills the fields it needs. */
class RedeemRequest
