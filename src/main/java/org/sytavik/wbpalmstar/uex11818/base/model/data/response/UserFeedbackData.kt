package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** A page of the feedback history, or the messages of one thread (rows), with the reply's flags. */
class UserFeedbackData : BaseResponseData() {
    var rows: List<UserFeedbackDetailData> = emptyList()
}
