package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus

/** The server changed the recharge configuration; the deposit screen reloads. */
class RefreshRechCfgEvent : BaseEvent()
