package app.feedback

import bp.PromotionCategoryListener
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserFeedbackDetailData

/**
 * Lets a screen that requires this listener give a selection callback that ignores the entry.
 */
class FeedbackSelectCallback : PromotionCategoryListener<UserFeedbackDetailData> {
    // Selecting a feedback entry needs no further handling here.
    override fun onSelect(select: UserFeedbackDetailData) {
    }
}
