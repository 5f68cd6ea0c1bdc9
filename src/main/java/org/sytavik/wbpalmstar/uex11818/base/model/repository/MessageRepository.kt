package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.UserNoticeService

/** The user's notices and push messages. */
class MessageRepository(private val userNoticeService: UserNoticeService) {

    suspend fun getPushMsgList() = userNoticeService.getPushMsgList()

    suspend fun markPushMsgRead(messageId: String) = userNoticeService.markPushMsgRead(messageId)

    suspend fun markAllPushMsgRead() = userNoticeService.markAllPushMsgRead()

    suspend fun getNoticeList(params: Map<String, Int>) = userNoticeService.getNoticeList(params)

    suspend fun getUserStatusReminder() = userNoticeService.getUserStatusReminder()

    suspend fun getDiscoverCount(loginSrc: Int) = userNoticeService.getDiscoverCount(loginSrc)
}
