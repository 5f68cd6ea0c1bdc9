package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus

import lanbezo.zywx.wbpalmstar.uex11818.data.remote.response.ErrorOutput

class ErrorMsgEvent {
    var error = ErrorOutput()
}
