package org.sytavik.wbpalmstar.uex11818.base.model.data.response

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** The mission promotions to pop up on the home page ("t"). */
class PromotionPopupsOutput : BaseOutput() {
    var t: List<Popup>? = null

    class Popup {
        var questId: Long? = null
        var title: String? = null
        var imageUrl: String? = null
        var content: String? = null
    }
}
