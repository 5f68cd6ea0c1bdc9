package lanbezo.zywx.wbpalmstar.uex11818.interfaces.eventBus.chat

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.UpdateGroupEntity
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.BaseEvent

/**
 * * 描述: 群聊頁面對聊天服務的請求 (ChatService sends it over the socket; the reply comes back as a
 * ChatGroupReceiveEvent)
 */
class ChatGroupRequestEvent(val type: Type) : BaseEvent() {

    @set:JvmName("groupId")
    var groupId: String? = null

    /** REQUEST_UPDATE_GROUP: the group's new data; REQUEST_CREATE_GROUP: the new group's name, password and members. */
    var updateGroupEntity: UpdateGroupEntity? = null

    /** REQUEST_SEND_GROUP_MESSAGE: the text sent. */
    var content: String? = null

    fun setGroupId(groupId: String?) {
        this.groupId = groupId
    }

    enum class Type {
        REQUEST_QUERY_GROUP_LIST,
        REQUEST_CREATE_GROUP,
        REQUEST_QUERY_GROUP_CHAT_HISTORY,
        REQUEST_SUBSCRIBE_SERVER_GROUP_ROOM_MESSAGE,
        REQUEST_SEND_GROUP_MESSAGE,
        REQUEST_QUERY_GROUP_USER,
        REQUEST_UPDATE_GROUP,
        REQUEST_QUIT_GROUP,
        REQUEST_DISBAND,
    }
}
