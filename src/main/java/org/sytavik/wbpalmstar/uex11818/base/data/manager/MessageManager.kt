package org.sytavik.wbpalmstar.uex11818.base.data.manager

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PushMsgListOutput

/**
 * The push messages of the last home load: msgType 1 runs in the marquee, msgType 2 pops up after
 * login. A message with rechLevel is meant only for users of those deposit levels (comma list).
 */
object MessageManager {

    private const val TYPE_MARQUEE = 1
    private const val TYPE_LOGIN_PUSH = 2

    private var messages: List<PushMsgListOutput.Data> = emptyList()

    fun setPushMsgListOutput(output: PushMsgListOutput?) {
        messages = output?.rows.orEmpty()
    }

    private fun forLevel(type: Int, rechLevel: String?) = messages.filter { msg ->
        (msg.msgType ?: 0) == type && (msg.rechLevel.isNullOrBlank() ||
            rechLevel != null && msg.rechLevel!!.split(",").map { it.trim() }.contains(rechLevel))
    }

    fun getMarqueesMessage(rechLevel: String?): List<PushMsgListOutput.Data> = forLevel(TYPE_MARQUEE, rechLevel)

    fun getLoginPushMessage(rechLevel: String?): List<PushMsgListOutput.Data> = forLevel(TYPE_LOGIN_PUSH, rechLevel)

    /** Every message the user's level may see, whatever its type (the push-message dialog's tabs). */
    fun getPushMessages(rechLevel: String?): List<PushMsgListOutput.Data> =
        messages.map { it.msgType ?: 0 }.distinct().flatMap { forLevel(it, rechLevel) }

    /** Set while a notice popup is showing, so no second one opens over it. */
    var popupNoticeLock: Boolean = false
        @JvmName("assignPopupNoticeLock") set

    fun setPopupNoticeLock(locked: Boolean) {
        popupNoticeLock = locked
    }

    /** Whether the message entry should show its red dot. */
    var notifyRedPoint: Boolean = false
}
