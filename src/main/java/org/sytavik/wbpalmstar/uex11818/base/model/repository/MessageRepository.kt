/*
 * Maps each notice and push-message action onto one UserNoticeService call with no state; the two
 * batch actions wrap the id list into a UserNoticeBatchInput so callers pass plain lists.
 */
package org.sytavik.wbpalmstar.uex11818.base.model.repository

import app.api.UserNoticeService
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserNoticeBatchInput

/** The user's notices and push messages. */
class MessageRepository(private val userNoticeService: UserNoticeService) {

    suspend fun getPushMsgList() = userNoticeService.getPushMsgList()

    suspend fun markPushMsgRead(messageId: String) = userNoticeService.markPushMsgRead(messageId)

    suspend fun markAllPushMsgRead() = userNoticeService.markAllPushMsgRead()

    suspend fun getNoticeList(params: Map<String, Int>) = userNoticeService.getNoticeList(params)

    suspend fun getUserStatusReminder() = userNoticeService.getUserStatusReminder()

    suspend fun getDiscoverCount(loginSrc: Int) = userNoticeService.getDiscoverCount(loginSrc)

    /**
     * Reading and deleting take the same input shape; an empty list is sent as it is, with no
     * check here.
     */
    suspend fun readNotices(ids: List<String>) = userNoticeService.batchMarkRead(UserNoticeBatchInput(ids))

    suspend fun deleteNotices(ids: List<String>) = userNoticeService.batchDeleteNotices(UserNoticeBatchInput(ids))
}
