package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/**
 * The newest Android build the server offers. version reads "versionCode_versionName", e.g.
 * "120_1.2.3". host is the API host that answered, set by the app.
 */
class CheckAppUpdateForAndroidOnlyOutput : BaseOutput() {
    var version: String? = null
    var forceUpdate: Int? = null
    var content: String? = null
    var downloadUrl: String? = null
    var storeUrl: String? = null

    @Transient
    var host: String? = null
}
