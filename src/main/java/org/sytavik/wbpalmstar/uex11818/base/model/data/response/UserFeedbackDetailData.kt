package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One feedback message: a row of the feedback history (the thread's first message) or of a thread
 * (querydetail). uid is the writer (the user's id, else the service); feedbackCode names the thread.
 */
@Parcelize
data class UserFeedbackDetailData(
    var id: String = "",
    var userId: String = "",
    var uid: String = "",
    var userName: String? = null,
    var feedbackCode: String = "",
    var type: Int = 0,
    var content: String = "",
    var status: Int = 0,
    var track: Int = 0,
    var addTime: Long = 0,
    var updateTime: Long = 0,
) : Parcelable
