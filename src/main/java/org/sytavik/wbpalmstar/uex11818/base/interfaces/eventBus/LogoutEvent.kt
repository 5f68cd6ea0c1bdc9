package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus

/** Posted when the user's session ends; open screens that need a login close or reset. */
class LogoutEvent : BaseEvent()
