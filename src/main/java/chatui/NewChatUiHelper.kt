package chatui

import lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat.entity.groupchat.GroupRoomEntity
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput

/** The group room's role rules: what the user is in the group (owner, manager or member). */
class NewChatUiHelper {

    private fun userId(configOutput: ChatConfigOutput?) = configOutput?.chatUserId?.toString()

    /** Runs the callback of the user's role in [groupRoom]. */
    fun dispatchByRole(groupRoom: GroupRoomEntity, configOutput: ChatConfigOutput?, owner: () -> Unit, manager: () -> Unit, user: () -> Unit) {
        val id = userId(configOutput)
        when {
            id != null && id == groupRoom.ownerId -> owner()
            id != null && groupRoom.managerIds?.contains(id) == true -> manager()
            else -> user()
        }
    }

    /**
     * [groupRoom] is gone: [onOwnGroup] when the user owned it or managed it (so may have removed it
     * or left it), else [onRemoved].
     */
    fun notifyGroupRemoved(groupRoom: GroupRoomEntity, configOutput: ChatConfigOutput?, onOwnGroup: () -> Unit, onRemoved: () -> Unit) =
        dispatchByRole(groupRoom, configOutput, onOwnGroup, onOwnGroup, onRemoved)
}
