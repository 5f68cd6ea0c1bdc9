package org.sytavik.wbpalmstar.uex11818.base.model.data.common

import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserFeedbackData

/** A feedback history page with whether it was asked for as a next page (appended) or a reload. */
class UserFeedbackWithLoadingData(val isMoreLoading: Boolean, val feedbackData: UserFeedbackData?)
