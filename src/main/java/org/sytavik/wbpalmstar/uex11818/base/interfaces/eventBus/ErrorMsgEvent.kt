package org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput

class ErrorMsgEvent {
    var error = ErrorOutput()
}
