package app.promotion

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.PromotionImageCategory

/** The promotion page's state: loading, failed, or loaded with its categories (sorted) and which lists are empty. */
sealed class PromotionState {
    object Idle : PromotionState()
    object Loading : PromotionState()
    object Error : PromotionState()
    data class Loaded(
        val list: List<PromotionImageCategory>,
        val isGeneralEmpty: Boolean,
        val isRecommendedEmpty: Boolean
    ) : PromotionState()
}
