package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** The inbox's page request (POST /api/front/user/notice/list): page and pageSize. */
class UserNoticeInput {
    var page: Int = 1
    var pageSize: Int = 50

    fun setPage(page: Int) = apply { this.page = page }

    fun setPageSize(pageSize: Int) = apply { this.pageSize = pageSize }

    fun toMap(): Map<String, Int> = mapOf("page" to page, "pageSize" to pageSize)
}
