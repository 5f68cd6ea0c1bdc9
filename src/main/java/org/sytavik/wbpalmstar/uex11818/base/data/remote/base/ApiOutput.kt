package org.sytavik.wbpalmstar.uex11818.base.data.remote.base

import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.BaseOutput

/**
 * A reply whose body sits in "t" (or, for a list, in "rows"), with the common fields of [BaseOutput].
 */
open class ApiOutput<T>(var t: T? = null) : BaseOutput() {
    var rows: MutableList<T>? = null
}
