package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus

/** Posted by the chat screen when the user leaves it for another page. */
class GoToPageEvent : BaseEvent()
