package org.sytavik.wbpalmstar.uex11818.base.data.local.entity

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

/** A batch of the user's notices from one timeline poll (those shown as pop-ups, msgShowType 3). */
data class UserMsgEntity(val data: List<TimelineOutput.UserNotice>)
