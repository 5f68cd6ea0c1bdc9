package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** A promotion code's reply: the prize a redeemed code gives, or the code rules' text ("t"). */
class PromotionCodeOutput(val t: String? = null) : BaseResponseData()
