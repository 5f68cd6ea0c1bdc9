package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** A reply to a feedback thread (POST /api/front/feedback/reply), or a new feedback (type 3/4, /save). */
class UserReplyFeedbackInput {
    private val values = LinkedHashMap<String, Any>()

    private fun put(key: String, value: Any?) = apply { if (value != null) values[key] = value }

    fun setFeedbackCode(feedbackCode: String?) = put("feedbackCode", feedbackCode)
    fun setType(type: Int) = put("type", type)
    fun setContent(content: String) = put("content", content)
    fun setStatus(status: Int) = put("status", status)

    fun toMap(): Map<String, Any> = values
}
