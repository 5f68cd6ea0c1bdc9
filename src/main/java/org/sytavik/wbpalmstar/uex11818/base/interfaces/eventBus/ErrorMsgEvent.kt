package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.ErrorOutput

class ErrorMsgEvent {
    var error = ErrorOutput()
}
