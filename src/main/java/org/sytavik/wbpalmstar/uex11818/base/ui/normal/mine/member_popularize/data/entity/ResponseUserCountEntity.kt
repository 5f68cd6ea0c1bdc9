package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/** Reply of the lower members' count: t. */
class ResponseUserCountEntity : BaseOutput() {
    var t: Int? = null
}
