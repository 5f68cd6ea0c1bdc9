package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus

/** Deposit orders to report: type 1 is the first deposit, type 2 later ones. */
class NotifyPixelVOEvent(val type: Int, val orderNoList: MutableList<String>) : BaseEvent()
