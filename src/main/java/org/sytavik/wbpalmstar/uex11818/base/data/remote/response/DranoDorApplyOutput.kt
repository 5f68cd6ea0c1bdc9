package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

import org.sytavik.wbpalmstar.uex11818.base.model.data.BaseResponseData

/** The reply to a relief fund claim: success, msg and code. */
class DranoDorApplyOutput : BaseResponseData()
