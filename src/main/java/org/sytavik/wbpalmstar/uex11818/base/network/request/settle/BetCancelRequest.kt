package org.sytavik.wbpalmstar.uex11818.base.network.request.settle

/** Cancels a bet whose turn still takes bets. */
class BetCancelRequest(val orderNo: String)
