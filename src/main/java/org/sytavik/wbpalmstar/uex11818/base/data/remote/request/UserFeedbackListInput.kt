/*
 * Collects the feedback query's fields in the order they are set.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** The feedback history query (POST /api/front/feedback/querylist); blank dates mean every day. */
class UserFeedbackListInput {
    private val values = LinkedHashMap<String, Any>()

    /**
     * A null value is skipped rather than removing the key, so an earlier value for that key
     * stays. A value is always stored as given.
     */
    private fun put(key: String, value: Any?) = apply { if (value != null) values[key] = value }

    fun setPage(page: Int) = put("page", page)
    fun setPageSize(pageSize: Int) = put("pageSize", pageSize)
    fun setUserId(userId: Any?) = put("userId", userId)
    fun setUserName(userName: String?) = put("userName", userName)
    fun setPlatformId(platformId: Any?) = put("platformId", platformId)
    fun setFeedbackCode(feedbackCode: String?) = put("feedbackCode", feedbackCode)
    fun setStartTime(startTime: String?) = put("startTime", startTime)
    fun setEndTime(endTime: String?) = put("endTime", endTime)
    fun setStatus(status: Int) = put("status", status)

    /**
     * Returns the live map rather than a copy, so setters called later also change a map already
     * returned.
     */
    fun toMap(): Map<String, Any> = values
}
