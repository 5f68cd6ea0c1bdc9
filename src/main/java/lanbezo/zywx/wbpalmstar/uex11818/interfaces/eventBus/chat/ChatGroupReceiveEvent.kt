package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat

import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.BaseEvent

/**
 * * 描述: 群聊 socket 收到的消息 (type: 2 group list, 3 history, 4 subscribe reply, 5 new message,
 * 8 group update / mute, 9 group deleted, 10 member list; responseContent is its JSON)
 */
class ChatGroupReceiveEvent(val type: Int?, val responseContent: String?) : BaseEvent()
