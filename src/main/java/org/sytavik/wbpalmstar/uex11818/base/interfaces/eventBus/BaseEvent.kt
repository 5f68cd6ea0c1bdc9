package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus

/** Base of the events posted on greenrobot's EventBus. */
open class BaseEvent
