package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus

/** A max-reward notice for a game play arrived or was dismissed. */
class GameplayMaxRewardNoticeEvent : BaseEvent()
