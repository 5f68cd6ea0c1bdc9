package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.data.local.entity.Promotion

/** An activity of the promotion page; the app keeps it as a [Promotion]. */
typealias PromotionActivity = Promotion
