package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The newest version of the downloadable game bundle. */
class CheckCocosUpdateForAndroidOnlyOutput : BaseOutput() {
    var version: String? = null
    var downloadUrl: String? = null
}
